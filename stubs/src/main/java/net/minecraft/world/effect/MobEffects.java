// Stand-in for Minecraft 1.20.1: MobEffects, declared as the mod calls it.
package net.minecraft.world.effect;

public class MobEffects {
}
