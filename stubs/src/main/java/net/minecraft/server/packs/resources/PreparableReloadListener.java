// Stand-in for Minecraft 1.20.1: PreparableReloadListener, something the server (re)loads from its data.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** The stand-in's reload: prepare and apply on the calling thread (MultiPackResourceManager.reload). */
    void reloadNow(ResourceManager manager, ProfilerFiller profiler);
}
