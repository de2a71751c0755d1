// Stand-in for Minecraft Forge 47 (1.20.1): INBTSerializable, declared as the mod calls it.
package net.minecraftforge.common.util;

public interface INBTSerializable<T extends net.minecraft.nbt.Tag> {
}
