// Stand-in for Minecraft 1.20.1: EntityDataSerializers, declared as the mod calls it.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
