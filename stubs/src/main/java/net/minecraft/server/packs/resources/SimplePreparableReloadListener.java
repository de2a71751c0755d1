// Stand-in for Minecraft 1.20.1: SimplePreparableReloadListener, declared as the mod calls it.
package net.minecraft.server.packs.resources;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
}
