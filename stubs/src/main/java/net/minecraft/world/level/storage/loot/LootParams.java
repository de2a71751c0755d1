// Stand-in for Minecraft 1.20.1: LootParams, declared as the mod calls it.
package net.minecraft.world.level.storage.loot;

public class LootParams {
    public static class Builder {
    }
}
