// Stand-in for Minecraft Forge 47 (1.20.1): ICapabilityProvider, declared as the mod calls it.
package net.minecraftforge.common.capabilities;

public interface ICapabilityProvider {
}
