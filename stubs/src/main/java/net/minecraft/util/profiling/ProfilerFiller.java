// Stand-in for Minecraft 1.20.1: ProfilerFiller, declared as the mod calls it.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
