// Stand-in for Minecraft 1.20.1: GameRules, declared as the mod calls it.
package net.minecraft.world.level;

public class GameRules {
    public static class BooleanValue extends Value<BooleanValue> {
    }
    public enum Category {
        ;
    }
    public static final class Key<T extends GameRules.Value<T>> {
    }
    public abstract static class Value<T extends GameRules.Value<T>> {
    }
}
