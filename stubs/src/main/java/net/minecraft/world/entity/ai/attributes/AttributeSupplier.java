// Stand-in for Minecraft 1.20.1: AttributeSupplier, the attributes and base values an entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class AttributeSupplier {
    private final Map<Attribute, Double> bases;

    public AttributeSupplier(Map<Attribute, Double> bases) { this.bases = Map.copyOf(bases); }

    /** builder */
    public static Builder m_22244_() { return new Builder(); }

    /** hasAttribute */
    public boolean m_22258_(Attribute a) { return bases.containsKey(a); }
    /** getBaseValue */
    public double m_22253_(Attribute a) {
        Double v = bases.get(a);
        // The message names the attribute by its description id; Minecraft names it by its
        // registry key.
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + a);
        return v;
    }
    /** createInstance */
    public AttributeInstance m_22250_(Consumer<AttributeInstance> onDirty, Attribute a) {
        if (!bases.containsKey(a)) return null;
        AttributeInstance i = new AttributeInstance(a, onDirty);
        i.m_22100_(bases.get(a));
        return i;
    }
    public Map<Attribute, Double> bases() { return bases; }

    public static class Builder {
        private final Map<Attribute, Double> bases = new LinkedHashMap<>();

        public Builder() {}
        public Builder(AttributeSupplier from) { bases.putAll(from.bases); }

        /** add with the attribute's default */
        public Builder m_22266_(Attribute a) { bases.put(a, a.m_22082_()); return this; }
        /** add with a base value */
        public Builder m_22268_(Attribute a, double base) { bases.put(a, base); return this; }
        public boolean hasAttribute(Attribute a) { return bases.containsKey(a); }
        /** build */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(bases); }
    }
}
