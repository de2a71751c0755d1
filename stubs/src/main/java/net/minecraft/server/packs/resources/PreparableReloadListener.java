// Stand-in for Minecraft 1.20.1: PreparableReloadListener, declared as the mod calls it.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
