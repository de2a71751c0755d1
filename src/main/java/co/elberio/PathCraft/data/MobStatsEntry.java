/*
 * Defines the codec for one mob_stats entry. entity and cr are required and every other field is
 * optional; good_saves stays empty when absent, so saves then come from the creature types. Attack
 * profile and save names are matched without regard to case and written back in lower case. cr,
 * adjustments and damage reduction amounts are range-checked, and bypass names must come from a
 * fixed set.
 */
package co.elberio.PathCraft.data;

import co.elberio.PathCraft.rules.MobStats;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** A {@code mob_stats} entry: the listed stats of one entity type. */
public record MobStatsEntry(
        ResourceLocation entity,
        double cr,
        List<ResourceLocation> creatureTypes,
        MobStats.AttackProfile attackProfile,
        Optional<Set<MobStats.Save>> goodSaves,
        List<String> abilities,
        List<DamageReduction> damageReduction,
        boolean spellResistance,
        boolean precisionImmune,
        boolean passive,
        Adjust adjust) {

    /**
     * The text is upper-cased before the enum lookup, so "low", "Low" and "LOW" all decode to LOW.
     * Any name without a matching constant becomes the error result. Encoding writes the
     * constant's name in lower case.
     */
    private static final Codec<MobStats.AttackProfile> PROFILE = Codec.STRING.comapFlatMap(s -> {
        try {
            return DataResult.success(MobStats.AttackProfile.valueOf(s.toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "attack_profile must be 'high' or 'low', got '" + s + "'");
        }
    }, p -> p.name().toLowerCase(Locale.ROOT));

    /**
     * The text is lower-cased before matching, so "Fort" decodes to FORT. Anything other than the
     * three names is an error, and encoding writes the lower-case constant name, which decodes
     * back to the same save.
     */
    private static final Codec<MobStats.Save> SAVE = Codec.STRING.comapFlatMap(s -> switch (s
                    .toLowerCase(Locale.ROOT)) {
                case "fort" -> DataResult.success(MobStats.Save.FORT);
                case "ref" -> DataResult.success(MobStats.Save.REF);
                case "will" -> DataResult.success(MobStats.Save.WILL);
                default -> DataResult.error(() -> "a save must be fort, ref or will, got '" + s + "'");
            },
            s -> s.name().toLowerCase(Locale.ROOT));

    /**
     * Decoding accepts values above 0 up to and including 1000, so 0.125 and 1000 pass while 0,
     * 1000.5 and NaN fail. Encoding accepts any value.
     */
    private static final Codec<Double> CR = Codec.DOUBLE.flatXmap(v -> v > 0 && v <= 1000
            ? DataResult.success(v) : DataResult.error(() -> "cr must be in (0, 1000], got " + v),
            v -> DataResult.success(v));

    /**
     * good_saves is read as a list and turned into a set, so a repeated name such as ["will",
     * "will"] collapses to one save. It is written back as a list in the set's iteration order.
     */
    public static final Codec<MobStatsEntry> CODEC = RecordCodecBuilder.<MobStatsEntry>create(i -> i.group(
            ResourceLocation.f_135803_.fieldOf("entity").forGetter(MobStatsEntry::entity),
            CR.fieldOf("cr").forGetter(MobStatsEntry::cr),
            StrictCodecs.optionalField(ResourceLocation.f_135803_.listOf(), "creature_types", List.of())
                    .forGetter(MobStatsEntry::creatureTypes),
            StrictCodecs.optionalField(PROFILE, "attack_profile", MobStats.AttackProfile.HIGH)
                    .forGetter(MobStatsEntry::attackProfile),
            StrictCodecs.optionalField(SAVE.listOf().xmap(Set::copyOf, List::copyOf), "good_saves")
                    .forGetter(MobStatsEntry::goodSaves),
            StrictCodecs.optionalField(Codec.STRING.listOf(), "abilities", List.of())
                    .forGetter(MobStatsEntry::abilities),
            StrictCodecs.optionalField(DamageReduction.CODEC.listOf(), "damage_reduction", List.of())
                    .forGetter(MobStatsEntry::damageReduction),
            StrictCodecs.optionalField(Codec.BOOL, "spell_resistance", Boolean.FALSE)
                    .forGetter(MobStatsEntry::spellResistance),
            StrictCodecs.optionalField(Codec.BOOL, "precision_immune", Boolean.FALSE)
                    .forGetter(MobStatsEntry::precisionImmune),
            StrictCodecs.optionalField(Codec.BOOL, "passive", Boolean.FALSE)
                    .forGetter(MobStatsEntry::passive),
            StrictCodecs.optionalField(Adjust.CODEC, "adjust", Adjust.NONE)
                    .forGetter(MobStatsEntry::adjust)).apply(i, MobStatsEntry::new));

    /** The saves that apply: the file's own list wins, the types are the default. */
    public Set<MobStats.Save> effectiveGoodSaves() {
        // An explicit good_saves list, even an empty one, overrides the creature types. Without it
        // the types decide, so pathcraft:dragon gives all three saves.
        return goodSaves.orElseGet(() -> CreatureTypes.goodSaves(creatureTypes));
    }

    /** A small adjustment to AC and attack, each within -5 to 5. */
    public record Adjust(int ac, int attack) {

        /**
         * Used when the file has no adjust object; both offsets are zero.
         */
        public static final Adjust NONE = new Adjust(0, 0);

        /**
         * Each field defaults to 0, so {"ac": 2} gives Adjust(2, 0), and a value outside the range
         * fails decoding.
         */
        public static final Codec<Adjust> CODEC = RecordCodecBuilder.create(i -> i.group(
                StrictCodecs.optionalField(Codec.intRange(-5, 5), "ac", 0).forGetter(Adjust::ac),
                StrictCodecs.optionalField(Codec.intRange(-5, 5), "attack", 0).forGetter(Adjust::attack))
                .apply(i, Adjust::new));
    }

    /** Damage reduction and what bypasses it. */
    public record DamageReduction(int amount, String bypassedBy) {

        /**
         * The allowed bypassed_by values. Matching is exact and case-sensitive, so "Silver" is
         * rejected.
         */
        private static final Set<String> BYPASSES = Set.of("slashing", "piercing", "bludgeoning",
                "silver", "adamantine", "magic", "epic", "none");

        /**
         * amount must be 1 to 100. bypassed_by is checked by validate on both decode and encode.
         */
        public static final Codec<DamageReduction> CODEC = RecordCodecBuilder
                .<DamageReduction>create(i -> i.group(
                        Codec.intRange(1, 100).fieldOf("amount").forGetter(DamageReduction::amount),
                        Codec.STRING.fieldOf("bypassed_by").forGetter(DamageReduction::bypassedBy))
                        .apply(i, DamageReduction::new))
                .flatXmap(DamageReduction::validate, DamageReduction::validate);

        /**
         * The error message prints the allowed set. Set.of has no fixed iteration order, so the
         * order of names in the message can vary between runs.
         */
        private static DataResult<DamageReduction> validate(DamageReduction dr) {
            return BYPASSES.contains(dr.bypassedBy()) ? DataResult.success(dr)
                    : DataResult.error(() -> "bypassed_by must be one of " + BYPASSES
                            + ", got '" + dr.bypassedBy() + "'");
        }
    }
}
