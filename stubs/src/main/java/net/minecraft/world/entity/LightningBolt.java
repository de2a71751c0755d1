// Stand-in for Minecraft 1.20.1: LightningBolt, declared as the mod calls it.
package net.minecraft.world.entity;

public class LightningBolt extends Entity {
}
