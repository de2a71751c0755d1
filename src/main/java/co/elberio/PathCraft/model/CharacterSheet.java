package co.elberio.PathCraft.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Player-declared state: everything the player chose at level-up and nothing
 * derived. The engine compiles it plus the class content into a
 * {@link CompiledCharacter}.
 *
 * <p>{@link #commoner()} is the sheet every body starts from — no race, no
 * class, no levels.
 */
public record CharacterSheet(
        /** Slug of the character's race; {@code null} for a classless commoner. */
        String raceId,
        /** The racial ability bonus the player took, or {@code null} for none. */
        Ability raceBonus,
        /** Base abilities before racial modifiers, indexed by {@link Ability#ordinal()}. */
        int[] baseScores,
        /** The favored class key, or {@code null} for a commoner. */
        String favoredClass,
        /** One entry per character level gained, in order. */
        List<LevelChoice> levels,
        /** Declared religious commitment, or {@code null} while uncommitted. */
        Faith faith,
        /** Declared arcane commitment, or {@code null} while uncommitted. */
        Arcane arcane) {

    /**
     * A declared faith. Faiths without a deity are philosophies.
     */
    public record Faith(String deity,
                        List<String> domains) {
        /**
         * List.copyOf detaches the sheet from the caller's list and throws on a null list or a
         * null domain.
         */
        public Faith {
            domains = List.copyOf(domains);
        }

        /** Philosophies have no deity. */
        public boolean philosophy() {
            // A philosophy is marked by an empty deity, not a null one; a null deity throws here.
            return deity.isEmpty();
        }
    }

    /**
     * A declared arcane commitment. {@code opposition} is the opposed school
     * ("" when none).
     */
    public record Arcane(String school,
                         String opposition) {
        public Arcane {
            // Null is folded into "" so hasOpposition() and other readers never see null.
            opposition = opposition == null ? "" : opposition;
        }

        /** Convenience for a school with no opposition. */
        public Arcane(String school) {
            this(school, "");
        }

        public boolean hasOpposition() {
            return !opposition.isEmpty();
        }
    }

    /**
     * @param faith declared faith, or {@code null} while uncommitted
     */
    public CharacterSheet(String raceId, Ability raceBonus, int[] baseScores,
                          String favoredClass, List<LevelChoice> levels,
                          Faith faith) {
        this(raceId, raceBonus, baseScores, favoredClass, levels, faith, null);
    }

    /** Convenience for callers with no faith or arcane commitment — {@link #commoner()} et al. */
    public CharacterSheet(String raceId, Ability raceBonus, int[] baseScores,
                          String favoredClass, List<LevelChoice> levels) {
        this(raceId, raceBonus, baseScores, favoredClass, levels, null, null);
    }

    /**
     * The favored-class benefit taken at a level: none, +1 hit point, or
     * +1 skill rank.
     */
    public enum Favored { NONE, HP, SKILL }

    /** A chosen feat, with an optional selection (e.g. a weapon), or {@code null}. */
    public record FeatPick(String featId, String selection) {
        public FeatPick(String featId) {
            this(featId, null);
        }
    }

    /**
     * @param favored which favored-class benefit this class level took
     * @param ranks skill ranks spent this level, keyed by skill id
     * @param abilityIncrease the ability score pick, or empty at other levels
     */
    public record LevelChoice(String classId,
                              Favored favored,
                              Map<String, Integer> ranks,
                              List<FeatPick> feats,
                              Optional<Ability> abilityIncrease,
                              List<String> spells,
                              List<String> talents) {
        /**
         * These copies detach the choice from the caller's collections. A null map or list, or any
         * null key, value or element, throws here.
         */
        public LevelChoice {
            ranks = Map.copyOf(ranks);
            feats = List.copyOf(feats);
            spells = List.copyOf(spells);
            talents = List.copyOf(talents);
        }

        /** Convenience for callers with no talents. */
        public LevelChoice(String classId, Favored favored, Map<String, Integer> ranks,
                           List<FeatPick> feats, Optional<Ability> abilityIncrease,
                           List<String> spells) {
            this(classId, favored, ranks, feats, abilityIncrease, spells, List.of());
        }

        /** Convenience for callers with no spells or talents — the common case. */
        public LevelChoice(String classId, Favored favored, Map<String, Integer> ranks,
                           List<FeatPick> feats, Optional<Ability> abilityIncrease) {
            this(classId, favored, ranks, feats, abilityIncrease, List.of());
        }
    }

    /**
     * Cloning the array stops the caller from changing the sheet's scores afterwards.
     */
    public CharacterSheet {
        baseScores = baseScores.clone();
        levels = List.copyOf(levels);
    }

    /** A classless, raceless character at level 0 — the default every entity starts as. */
    public static CharacterSheet commoner() {
        // Six 10s, one per Ability ordinal, with no race, favored class or levels.
        return new CharacterSheet(null, null, new int[]{10, 10, 10, 10, 10, 10}, null, List.of());
    }

    public boolean isCommoner() {
        // Commoner status depends on raceId alone, not on whether any levels exist.
        return raceId == null;
    }

    /**
     * Character level is the count of recorded choices, so a commoner is level 0.
     */
    public int level() {
        return levels.size();
    }

    /**
     * The clone keeps the record immutable; the generated accessor would hand out the internal
     * array.
     */
    public int[] baseScores() {
        return baseScores.clone();
    }

    public CharacterSheet withLevel(LevelChoice choice) {
        // The stored list is immutable, so appending goes through a fresh copy. The constructor
        // then copies it again.
        List<LevelChoice> next = new ArrayList<>(levels);
        next.add(choice);
        return new CharacterSheet(raceId, raceBonus, baseScores, favoredClass, next, faith, arcane);
    }

    /** A copy keeping only the first {@code count} levels. */
    public CharacterSheet truncated(int count) {
        // A count above the level count keeps every level. A negative count throws from subList.
        // The sublist view is copied by the constructor, so it does not stay tied to this sheet.
        return new CharacterSheet(raceId, raceBonus, baseScores, favoredClass,
                levels.subList(0, Math.min(count, levels.size())), faith, arcane);
    }

    /** A copy with a declared (or annulled) faith; everything else untouched. */
    public CharacterSheet withFaith(Faith next) {
        return new CharacterSheet(raceId, raceBonus, baseScores, favoredClass, levels, next, arcane);
    }

    /** A copy with a declared or changed arcane commitment; levels and faith untouched. */
    public CharacterSheet withArcane(Arcane next) {
        return new CharacterSheet(raceId, raceBonus, baseScores, favoredClass, levels, faith, next);
    }
}
