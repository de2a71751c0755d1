// Stand-in for Minecraft 1.20.1: DamageTypeTags, declared as the mod calls it.
package net.minecraft.tags;

public class DamageTypeTags {
}
