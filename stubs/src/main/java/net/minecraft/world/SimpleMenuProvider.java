// Stand-in for Minecraft 1.20.1: SimpleMenuProvider, declared as the mod calls it.
package net.minecraft.world;

public final class SimpleMenuProvider implements MenuProvider {
}
