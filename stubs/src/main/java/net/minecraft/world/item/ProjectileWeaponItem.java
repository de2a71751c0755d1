// Stand-in for Minecraft 1.20.1: ProjectileWeaponItem, a bow or crossbow.
package net.minecraft.world.item;

/**
 * Lacks Minecraft's methods for supported projectiles and range.
 */
public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Item.Properties properties) {
        super(properties);
    }
}
