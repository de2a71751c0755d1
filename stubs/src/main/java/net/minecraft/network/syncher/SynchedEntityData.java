// Stand-in for Minecraft 1.20.1: SynchedEntityData, declared as the mod calls it.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class DataValue<T> {
    }
}
