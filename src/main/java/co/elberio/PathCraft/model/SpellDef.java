package co.elberio.PathCraft.model;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * One spell: its school, levels, casting time, range, components, target, spell
 * resistance and save, plus its effect.
 */
public record SpellDef(
        String id,
        String school,
        /** class id -> spell level (0 = cantrip). */
        Map<String, Integer> levels,
        CastingTime castingTime,
        String range,
        List<String> components,
        String target,
        boolean spellResistance,
        Optional<Save> save,
        FeatureSpec effect
) {

    /**
     * Casting time, as a channel length in ticks. RITUAL and longer count as rituals.
     */
    public enum CastingTime {
        INSTANT(0),
        STANDARD(20),
        FULL_ROUND(50),
        RITUAL(200),
        LONG_RITUAL(600),
        GREAT_RITUAL(1200);

        private final int ticks;

        CastingTime(int ticks) {
            this.ticks = ticks;
        }

        public int channelTicks() {
            return ticks;
        }

        /**
         * This depends on declaration order. Constants must stay in ascending length, and every
         * constant from RITUAL on counts as a ritual.
         */
        public boolean ritual() {
            return ordinal() >= RITUAL.ordinal();
        }
    }

    public record Save(String type, String effect) {
    }

    public SpellDef {
        // The save Optional and the effect are stored as given.
        levels = Map.copyOf(levels);
        components = List.copyOf(components);
    }

    /** Whether this spell is a cantrip for the class. */
    public boolean cantrip(String classId) {
        // Because of the -1 default, a class without this spell never has it as a cantrip.
        return levels.getOrDefault(classId, -1) == 0;
    }

    public boolean has(String component) {
        return components.contains(component);
    }
}
