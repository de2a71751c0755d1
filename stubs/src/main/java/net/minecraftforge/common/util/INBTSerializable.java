// Stand-in for Minecraft Forge 47 (1.20.1): INBTSerializable, a value that saves to and loads from a tag.
package net.minecraftforge.common.util;

public interface INBTSerializable<T extends net.minecraft.nbt.Tag> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
