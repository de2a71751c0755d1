// Stand-in for Minecraft 1.20.1: MobEffectCategory, declared as the mod calls it.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    ;
}
