// Stand-in for Minecraft 1.20.1: ProjectileWeaponItem, declared as the mod calls it.
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
}
