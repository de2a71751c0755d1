/*
 * Holds one weapon's definition: the items it matches, its group, proficiency, damage types, crit
 * data and flags. MATCH_ORDER sorts higher priority first and breaks ties by id in ascending
 * order, so priority 5 sorts ahead of 0, and two weapons at 0 sort by id. Every shorter
 * constructor ends in the canonical one, which copies the collections.
 */
package co.elberio.PathCraft.model;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * One weapon's properties: matched items, group, proficiency, damage types, crit data and flags.
 */
public record WeaponDef(String id, List<String> items, String group, String proficiency,
                        Set<String> damageTypes, int threatSteps, int critMultiplier,
                        boolean fallback, boolean twoHanded, int priority,
                        List<String> projectiles, boolean light, boolean finesse) {

    /** Match precedence: higher priority first, then by id. */
    public static final Comparator<WeaponDef> MATCH_ORDER =
            Comparator.comparingInt(WeaponDef::priority).reversed().thenComparing(WeaponDef::id);

    /**
     * List.copyOf and Set.copyOf make unmodifiable copies, so later changes to the caller's
     * collections do not reach the record; a null collection or a null element throws, and
     * duplicate damage types collapse into one.
     */
    public WeaponDef {
        items = List.copyOf(items);
        projectiles = List.copyOf(projectiles);
        damageTypes = Set.copyOf(damageTypes);
    }

    /** Without light/finesse flags. */
    public WeaponDef(String id, List<String> items, String group, String proficiency,
                     Set<String> damageTypes, int threatSteps, int critMultiplier, boolean fallback,
                     boolean twoHanded, int priority, List<String> projectiles) {
        // Light and finesse default to false, so finessable() is false for weapons built this way.
        this(id, items, group, proficiency, damageTypes, threatSteps, critMultiplier, fallback,
                twoHanded, priority, projectiles, false, false);
    }

    /** Without two-handed flag, priority or projectiles. */
    public WeaponDef(String id, List<String> items, String group, String proficiency,
                     Set<String> damageTypes, int threatSteps, int critMultiplier, boolean fallback) {
        // Chains through the eleven-argument constructor, so light and finesse also end up false.
        this(id, items, group, proficiency, damageTypes, threatSteps, critMultiplier, fallback,
                false, 0, List.of());
    }

    /** Without priority or projectiles. */
    public WeaponDef(String id, List<String> items, String group, String proficiency,
                     Set<String> damageTypes, int threatSteps, int critMultiplier, boolean fallback,
                     boolean twoHanded) {
        // Priority 0 ties with other defaults, leaving MATCH_ORDER to decide by id.
        this(id, items, group, proficiency, damageTypes, threatSteps, critMultiplier, fallback,
                twoHanded, 0, List.of());
    }

    /** Without projectiles. */
    public WeaponDef(String id, List<String> items, String group, String proficiency,
                     Set<String> damageTypes, int threatSteps, int critMultiplier, boolean fallback,
                     boolean twoHanded, int priority) {
        // Projectiles default to an empty list, not null, which the canonical constructor
        // requires.
        this(id, items, group, proficiency, damageTypes, threatSteps, critMultiplier, fallback,
                twoHanded, priority, List.of());
    }

    /** Light or finesse weapons can use Dexterity under weapon finesse. */
    public boolean finessable() { return light || finesse; }
}
