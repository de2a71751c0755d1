package co.elberio.PathCraft.rules;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Typed-bonus resolution: a total is the sum of typed bonuses, where bonuses
 * of the same type do not stack unless their type says otherwise.
 */
public final class Bonuses {
    /** One source's bonus of one type. */
    public record Typed(BonusType type, double value) {
    }

    /**
     * Sum a contributor set: penalties always stack, same-typed bonuses do
     * not (highest wins), stacking type bonuses add.
     */
    public static double total(Collection<Typed> contributors) {
        Map<BonusType, Double> nonStacking = new EnumMap<>(BonusType.class);
        double stacking = 0;
        double penalties = 0;
        for (var contributor : contributors) {
            // Negative values stack whatever their type. Enhancement -2 with enhancement +3 nets
            // +1.
            if (contributor.value() < 0) {
                penalties += contributor.value();
            }
            else if (contributor.type().stacks()) {
                stacking += contributor.value();
            }
            else {
                // Only the highest of a type counts: morale +2 and +3 give 3. An empty collection
                // totals 0.
                nonStacking.merge(contributor.type(), contributor.value(), Math::max);
            }
        }
        double sum = stacking + penalties;
        for (double v : nonStacking.values()) {
            sum += v;
        }
        return sum;
    }

    private Bonuses() {
    }
}
