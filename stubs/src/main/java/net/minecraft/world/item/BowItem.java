// Stand-in for Minecraft 1.20.1: BowItem, declared as the mod calls it.
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
}
