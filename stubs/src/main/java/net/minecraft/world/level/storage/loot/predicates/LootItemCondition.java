// Stand-in for Minecraft 1.20.1: LootItemCondition, declared as the mod calls it.
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition extends java.util.function.Predicate<net.minecraft.world.level.storage.loot.LootContext> {
}
