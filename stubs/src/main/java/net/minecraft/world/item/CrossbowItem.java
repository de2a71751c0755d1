// Stand-in for Minecraft 1.20.1: CrossbowItem, declared as the mod calls it.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
}
