// Stand-in for Minecraft 1.20.1: MobEffectInstance, declared as the mod calls it.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
