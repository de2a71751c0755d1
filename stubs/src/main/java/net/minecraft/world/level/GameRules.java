// Stand-in for Minecraft 1.20.1: GameRules, the registered rules and one holder of their values.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    public static final Key<BooleanValue> f_46133_ = m_46189_("keepInventory", Category.PLAYER, BooleanValue.m_46250_(false));
    public static final Key<BooleanValue> f_46140_ = m_46189_("doDaylightCycle", Category.UPDATES, BooleanValue.m_46250_(true));
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = m_46189_("doWeatherCycle", Category.UPDATES, BooleanValue.m_46250_(true));
    public static final Key<BooleanValue> RULE_MOBGRIEFING = m_46189_("mobGriefing", Category.MOBS, BooleanValue.m_46250_(true));
    public static final Key<BooleanValue> RULE_DOBLOCKDROPS = m_46189_("doTileDrops", Category.DROPS, BooleanValue.m_46250_(true));
    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public static synchronized <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        // The category argument is dropped here; vanilla's key keeps it.
        Key<T> key = new Key<>(name);
        if (TYPES.putIfAbsent(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    /** Every registered rule's key, in registration order (the /gamerule command's rules). */
    public static synchronized java.util.List<Key<?>> keys() { return java.util.List.copyOf(TYPES.keySet()); }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T m_46170_(Key<T> key) {
        // Values are made on first use, so a rule registered after this holder was built still
        // gets its default here; vanilla fills the holder once, with only the rules registered by
        // then.
        return (T) rules.computeIfAbsent(key, k -> {
            Type<?> type;
            synchronized (GameRules.class) { type = TYPES.get(k); }
            if (type == null) throw new IllegalArgumentException("Tried to access invalid game rule " + k);
            return type.m_46352_();
        });
    }
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    public enum Category {
        PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
    }

    public static final class Key<T extends GameRules.Value<T>> {
        private final String id;

        Key(String id) { this.id = id; }

        public String m_46328_() { return id; }
        public String getId() { return m_46328_(); }
        @Override public String toString() { return id; }
        @Override public boolean equals(Object o) { return o instanceof Key<?> k && k.id.equals(id); }
        @Override public int hashCode() { return id.hashCode(); }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) { this.factory = factory; }

        public T m_46352_() { return factory.get(); }
    }

    public abstract static class Value<T extends GameRules.Value<T>> {
        public abstract String m_5831_();
        public abstract void m_7377_(String text);
        @Override public String toString() { return m_5831_(); }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) { this.value = value; }

        public static Type<BooleanValue> m_46250_(boolean value) { return new Type<>(() -> new BooleanValue(value)); }
        public static Type<BooleanValue> create(boolean value) { return m_46250_(value); }
        public boolean m_46223_() { return value; }
        public boolean get() { return m_46223_(); }
        /**
         * The server is ignored and no change callback runs; vanilla calls the rule's callback
         * once the value is set.
         */
        public void m_46246_(boolean value, net.minecraft.server.MinecraftServer server) { this.value = value; }
        public void set(boolean value, net.minecraft.server.MinecraftServer server) { m_46246_(value, server); }
        @Override public String m_5831_() { return Boolean.toString(value); }
        @Override public void m_7377_(String text) { value = Boolean.parseBoolean(text); }
    }
}
