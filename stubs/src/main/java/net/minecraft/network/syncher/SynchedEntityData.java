// Stand-in for Minecraft 1.20.1: SynchedEntityData, an entity's synced fields (defined with ids per class,
// set and read back; the non-default ones can be listed as they would be sent).
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new ConcurrentHashMap<>();

    private final Entity entity;
    private final Map<Integer, Item<?>> items = new TreeMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId: the next id after those of the class's superclasses */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (ID_POOL) {
            int id;
            if (ID_POOL.containsKey(owner)) id = ID_POOL.get(owner) + 1;
            else {
                int parent = 0;
                for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass())
                    if (ID_POOL.containsKey(c)) {
                        parent = ID_POOL.get(c) + 1;
                        break;
                    }
                id = parent;
            }
            if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            ID_POOL.put(owner, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        int id = key.m_135015_();
        if (items.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        items.put(id, new Item<>(key, value));
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> key) {
        Item<T> item = (Item<T>) items.get(key.m_135015_());
        if (item == null) throw new IllegalArgumentException("Unknown data id " + key.m_135015_() + " for " + entity);
        return item;
    }

    /** get */
    public <T> T m_135370_(EntityDataAccessor<T> key) { return item(key).value; }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { item(key).value = value; }

    /** getNonDefaultValues: null when every field holds its default */
    public List<DataValue<?>> m_252804_() {
        List<DataValue<?>> out = null;
        for (Item<?> item : items.values()) {
            if (!Objects.equals(item.value, item.initial)) {
                if (out == null) out = new ArrayList<>();
                out.add(item.value());
            }
        }
        return out;
    }

    private static final class Item<T> {
        final EntityDataAccessor<T> accessor;
        final T initial;
        T value;

        Item(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initial = value;
            this.value = value;
        }

        DataValue<T> value() { return new DataValue<>(accessor.m_135015_(), accessor.m_135016_(), value); }
    }

    /** One field's value as sent: id, kind, value. */
    public static class DataValue<T> {
        private final int id;
        private final T value;

        /**
         * The serializer is dropped here, while Minecraft's DataValue record keeps it as a
         * component.
         */
        public DataValue(int id, EntityDataSerializer<T> serializer, T value) {
            this.id = id;
            this.value = value;
        }

        /** id */
        public int f_252469_() { return id; }
        /** value */
        public T f_252525_() { return value; }
    }
}
