package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.SaveEffect;

import java.util.Map;
import java.util.Set;

/**
 * A save rule for one effect or one kind of damage, written once rather than
 * once per caller.
 */
public record EffectSaveDef(String id,
                            EffectSaveDef.Kind kind,
                            String target,
                            String save,
                            SaveEffect behavior,
                            String scales,
                            int defaultDc,
                            Map<String, Integer> dcOverrides,
                            String dcSource,
                            int chargedBonus,
                            Set<String> tags) {

    public enum Kind { EFFECT, DAMAGE }

    /**
     * Copies keep the record unchanged after construction. A null map or set, or a null key, value
     * or element, throws.
     */
    public EffectSaveDef {
        dcOverrides = Map.copyOf(dcOverrides);
        tags = Set.copyOf(tags);
    }

    /**
     * Exact, case-sensitive match. A null scales throws NullPointerException here.
     */
    public boolean scalesAmplifier() {
        return scales.equals("amplifier");
    }
}
