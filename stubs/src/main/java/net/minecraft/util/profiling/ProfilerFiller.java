// Stand-in for Minecraft 1.20.1: ProfilerFiller, the profiler handed to reload listeners (records nothing).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    /** A profiler that drops what it is told. */
    ProfilerFiller EMPTY = new ProfilerFiller() {};
}
