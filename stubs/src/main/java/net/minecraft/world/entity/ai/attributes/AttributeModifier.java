// Stand-in for Minecraft 1.20.1: AttributeModifier, declared as the mod calls it.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public enum Operation {
        ;
    }
}
