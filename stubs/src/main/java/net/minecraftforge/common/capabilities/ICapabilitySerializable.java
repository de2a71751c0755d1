// Stand-in for Minecraft Forge 47 (1.20.1): ICapabilitySerializable, a capability provider that saves to a tag.
package net.minecraftforge.common.capabilities;

public interface ICapabilitySerializable<T extends net.minecraft.nbt.Tag> extends ICapabilityProvider, net.minecraftforge.common.util.INBTSerializable<T> {
}
