// Stand-in for Minecraft Forge 47 (1.20.1): IForgeMenuType, declared as the mod calls it.
package net.minecraftforge.common.extensions;

public interface IForgeMenuType<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
}
