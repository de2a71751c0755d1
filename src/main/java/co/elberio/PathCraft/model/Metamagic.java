package co.elberio.PathCraft.model;

import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Metamagic: the kinds, their slot costs from a character's
 * {@code pathcraft:metamagic} features, and how each kind changes a cast.
 *
 * <p>Pure values; no NBT, no Minecraft types.</p>
 */
public final class Metamagic {

    /** The metamagic kinds. */
    public static final String EXTEND = "extend";
    public static final String ENLARGE = "enlarge";
    public static final String EMPOWER = "empower";
    public static final String MAXIMIZE = "maximize";
    public static final String QUICKEN = "quicken";

    /** Doubles an effect's area. */
    public static final String WIDEN = "widen";

    /** Raises the spell's DC by {@link #HEIGHTEN_LEVELS} levels. */
    public static final String HEIGHTEN = "heighten";
    public static final int HEIGHTEN_LEVELS = 2;

    /** The factor Extend, Widen and Enlarge apply. */
    public static final double DOUBLE = 2.0;

    /**
     * Slot cost per kind from a character's metamagic features (1 when the
     * feature names none); a kind with no source is absent. Ordered.
     */
    public static Map<String, Integer> costs(CompiledCharacter c) {
        Map<String, Integer> costs = new TreeMap<>();
        // Features without a kind are ignored. A later feature of the same kind replaces the
        // earlier cost.
        c.featuresOfType("pathcraft:metamagic").forEach(f -> f.string("kind")
                .ifPresent(kind -> costs.put(kind, f.integer("slot_cost", 1))));
        return costs;
    }

    /**
     * The total slot cost of applying {@code kinds}.
     *
     * @param kinds the metamagic kinds of one entry
     * @return the summed cost, or −1 when any kind is missing from {@code costs}
     */
    public static int slotCost(Collection<String> kinds, Map<String, Integer> costs) {
        int total = 0;
        // No kinds cost 0.
        for (String kind : kinds) {
            Integer cost = costs.get(kind);
            if (cost == null) {
                // -1 marks a missing kind. Callers test for a negative result.
                return -1;
            }
            // Costs add. For example, kinds costing 1 and 2 together cost 3.
            total += cost;
        }
        return total;
    }

    /**
     * The ticks a cast channels under metamagic: none when quickened; for a
     * spontaneous caster applying any other metamagic, an instant cast takes a
     * standard action, a cast up to a standard action takes a full round, and a
     * longer one takes a standard action more. Otherwise unchanged.
     *
     * @return the ticks the channel takes under these metamagic kinds
     */
    public static int channelTicks(int base, Collection<String> kinds, boolean spontaneous) {
        // Quicken overrides every other rule, spontaneous or not.
        if (kinds.contains(QUICKEN)) {
            return 0;
        }
        if (spontaneous && !kinds.isEmpty()) {
            // For example, 0 ticks becomes a standard action, anything up to a standard action
            // becomes a full round, and a longer cast gains a standard action on top.
            return base == 0 ? SpellDef.CastingTime.STANDARD.channelTicks()
                    : base <= SpellDef.CastingTime.STANDARD.channelTicks()
                            ? SpellDef.CastingTime.FULL_ROUND.channelTicks()
                            : base + SpellDef.CastingTime.STANDARD.channelTicks();
        }
        return base;
    }

    /** The levels Heighten adds to the spell's DC; 0 without it. */
    public static int dcLevels(Collection<String> kinds) {
        return kinds.contains(HEIGHTEN) ? HEIGHTEN_LEVELS : 0;
    }

    /** Enlarge's range multiplier; 1 without it. */
    public static double rangeScale(Collection<String> kinds) {
        return kinds.contains(ENLARGE) ? 2.0 : 1.0;
    }

    /**
     * The effect with metamagic applied to a copy of its params: Extend
     * doubles the duration params, Widen the area params, and Empower and
     * Maximize set marks. Unchanged without kinds.
     */
    public static FeatureSpec modify(FeatureSpec effect, Collection<String> kinds) {
        if (kinds.isEmpty()) {
            return effect;
        }
        // A deep copy, so the given spec's params stay unchanged.
        JsonObject copy = effect.params().deepCopy();
        if (kinds.contains(EXTEND)) {
            scale(copy, List.of("seconds", "seconds_per_cl", "max_seconds"), DOUBLE);
        }
        if (kinds.contains(WIDEN)) {
            scale(copy, List.of("radius_blocks", "length_blocks", "ally_radius_blocks"), DOUBLE);
        }
        if (kinds.contains(EMPOWER)) {
            copy.addProperty("meta_empower", true);
        }
        if (kinds.contains(MAXIMIZE)) {
            copy.addProperty("meta_maximize", true);
        }
        return new FeatureSpec(effect.type(), copy);
    }

    /** Multiplies each numeric param among {@code keys} by {@code factor}. */
    private static void scale(JsonObject copy, List<String> keys, double factor) {
        for (String key : keys) {
            if (copy.has(key) && copy.get(key).isJsonPrimitive()
                    && copy.get(key).getAsJsonPrimitive().isNumber()) {
                // The value is written back as a double even for whole-number params. For example,
                // 30 becomes 60.0.
                copy.addProperty(key, copy.get(key).getAsDouble() * factor);
            }
        }
    }

    private Metamagic() {
    }
}
