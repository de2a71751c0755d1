// Stand-in for Minecraft 1.20.1: Container, declared as the mod calls it.
package net.minecraft.world;

public interface Container extends Clearable {
}
