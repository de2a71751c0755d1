// Stand-in for Minecraft Forge 47 (1.20.1): DeferredRegister, declared as the mod calls it.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
