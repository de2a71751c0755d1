// Stand-in for Minecraft 1.20.1: EntityTypeTags, declared as the mod calls it.
package net.minecraft.tags;

public class EntityTypeTags {
}
