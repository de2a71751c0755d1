package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.BonusType;
import co.elberio.PathCraft.rules.Bonuses;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Attack bonuses features grant against kinds of target or for thrown attacks.
 */
public final class RacialAttack {

    private RacialAttack() {
    }

    /**
     * The attack bonus in effect against a target, from whichever features the stream
     * holds: "against" types match the target, "condition: thrown" applies only to
     * thrown attacks. Unknown bonus types count as untyped.
     */
    public static double bonus(Stream<FeatureSpec> features,
                               Predicate<String> targetIs, boolean thrown) {
        List<Bonuses.Typed> applying = new ArrayList<>();
        features.filter(f -> f.is("pathcraft:attack_bonus"))
                .forEach(f -> {
                    List<String> against = f.strings("against");
                    boolean byTarget = !against.isEmpty();
                    // Any other condition value is treated as no condition.
                    boolean byThrown = f.string("condition").filter("thrown"::equals).isPresent();
                    // Features with neither a target type nor the thrown condition are never
                    // counted here.
                    if (!byTarget && !byThrown) {
                        return;
                    }
                    // When both conditions are set, both must hold.
                    if (byTarget && against.stream().noneMatch(targetIs)) {
                        return;
                    }
                    if (byThrown && !thrown) {
                        return;
                    }
                    BonusType type;
                    try {
                        // bonus_type is matched against the enum names regardless of case.
                        type = BonusType.valueOf(f.string("bonus_type").orElse("untyped")
                                .toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException e) {
                        type = BonusType.UNTYPED;
                    }
                    applying.add(new Bonuses.Typed(type, f.number("value", 0)));
                });
        return Bonuses.total(applying);
    }
}
