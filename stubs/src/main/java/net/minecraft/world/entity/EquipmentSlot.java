// Stand-in for Minecraft 1.20.1: EquipmentSlot, declared as the mod calls it.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    ;
    public enum Type {
        ;
    }
}
