// Stand-in for Minecraft 1.20.1: DamageType, a registered kind of damage.
package net.minecraft.world.damagesource;

public class DamageType {
}
