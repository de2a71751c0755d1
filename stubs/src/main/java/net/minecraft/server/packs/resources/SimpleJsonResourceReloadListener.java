// Stand-in for Minecraft 1.20.1: SimpleJsonResourceReloadListener, declared as the mod calls it.
package net.minecraft.server.packs.resources;

public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<java.util.Map<net.minecraft.resources.ResourceLocation, com.google.gson.JsonElement>> {
}
