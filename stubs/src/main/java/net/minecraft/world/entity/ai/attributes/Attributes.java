// Stand-in for Minecraft 1.20.1: Attributes, declared as the mod calls it.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
