package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.BonusType;
import co.elberio.PathCraft.rules.Bonuses;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Save bonuses features grant against uses carrying given tags.
 */
public final class SaveBonuses {

    private SaveBonuses() {
    }

    /**
     * The bonus for one save against a use carrying the given tags, from the save
     * bonus features whose "against" tags match and whose save is this one or "all".
     * Unknown bonus types count as untyped.
     *
     * <p>Against fear, each {@code pathcraft:bravery} feature also adds 1 from 2nd
     * level in its class (fighter by default), plus one per {@code per_levels}
     * (default 4) levels after.
     */
    public static double against(CompiledCharacter c, String save, Set<String> tags) {
        List<Bonuses.Typed> applying = new ArrayList<>();
        c.featuresOfType("pathcraft:save_bonus").forEach(f -> {
            List<String> against = f.strings("against");
            String which = f.string("save").orElse("all");
            // A feature without "against" tags never applies here. A missing save means all saves.
            if (against.isEmpty() || (!which.equals("all") && !which.equals(save))) {
                return;
            }
            // One matching tag is enough.
            if (against.stream().noneMatch(tags::contains)) {
                return;
            }
            BonusType type;
            try {
                type = BonusType.valueOf(f.string("bonus_type").orElse("untyped")
                        .toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                type = BonusType.UNTYPED;
            }
            applying.add(new Bonuses.Typed(type, f.number("value", 0)));
        });
        if (tags.contains("fear")) {
            c.featuresOfType("pathcraft:bravery").forEach(f -> {
                // Bravery counts levels in its class, fighter by default. A character with no
                // levels there gets nothing from it.
                int level = c.classLevels().getOrDefault(f.string("class").orElse("pathcraft:fighter"), 0);
                if (level >= 2) {
                    // Each bravery feature adds separately. With per_levels 4, levels 2 to 5 give
                    // +1, level 6 gives +2, level 10 gives +3 and level 20 gives +5. The Math.max
                    // call makes a per_levels of 0 or below count as 1, which avoids dividing by
                    // zero.
                    applying.add(new Bonuses.Typed(BonusType.UNTYPED,
                            1 + (level - 2) / Math.max(1, f.integer("per_levels", 4))));
                }
            });
        }
        return Bonuses.total(applying);
    }

    /** Whether the compiled character carries any feature of this type. */
    public static boolean has(CompiledCharacter c, String featureType) {
        return c.featuresOfType(featureType).findAny().isPresent();
    }
}
