package co.elberio.PathCraft.rules;

import java.util.OptionalDouble;

/** Caster-side resolution of one spell's damage at its target: the spell's
 *  average, scaled, then multiplied by the spell resistance, save and touch
 *  attack contests that apply, and rounded up once. */
public final class SpellResolver {

    /** The inputs. Spell resistance is contested only when {@code targetSr} is
     *  positive; the save and touch attack only when their bonus is present. */
    public record Input(double averageDamage, double asfMultiplier,
            double casterLevel, double penetrationBonus, double targetSr,
            OptionalDouble saveBonus, int saveDc, SaveEffect saveEffect,
            OptionalDouble attackBonus, double touchAc) {

        /** A bare {@link Input}: multipliers 1, no spell resistance, no save and
         *  no attack roll. */
        public static Input of(double averageDamage) {
            // saveDc, saveEffect and casterLevel are never read here, because SR is 0 and both
            // optionals are empty.
            return new Input(averageDamage, 1.0, 1.0, 0.0, 0.0,
                    OptionalDouble.empty(), 0, SaveEffect.HALF,
                    OptionalDouble.empty(), 0.0);
        }
    }

    /** The resolution and each of its factors: {@link #scaled} is the average
     *  after the damage scale and ASF, {@link #beforeRounding} the product of all
     *  factors, and {@link #damage} that product rounded up. */
    public record Result(double scaled, double penetration,
            double saveMultiplier, double contest, double beforeRounding,
            int damage) {}

    /** Resolve the spell. The damage is at least 1 whenever the average is
     *  positive. */
    public static Result resolve(Input in, double focusedMultiplier, Contest.Bounds bounds) {
        double scaled = in.averageDamage() * focusedMultiplier * in.asfMultiplier();
        // SR of zero or below skips the contest, leaving a factor of 1.
        double penetration = in.targetSr() > 0
                ? SpellResistance.penetration(
                        in.casterLevel(), in.penetrationBonus(), in.targetSr(), bounds)
                : 1.0;
        // The save and attack contests use the same bounds as SR.
        double saveMul = in.saveBonus().isPresent()
                ? in.saveEffect().multiplier(
                        SaveRules.fraction(in.saveBonus().getAsDouble(), in.saveDc(), bounds))
                : 1.0;
        double cover = in.touchAc();
        double contest = in.attackBonus().isPresent()
                ? Contest.fraction(in.attackBonus().getAsDouble(), cover, bounds) : 1.0;
        // Multiplied before a single rounding so each partial factor doesn't round up on its own.
        // For example, 10 × 0.5 × 0.55 = 2.75, which rounds to 3.
        double beforeRounding = scaled * penetration * saveMul * contest;
        int damage = Rounding.ceil(beforeRounding);
        // A positive average deals at least 1, even when the save multiplier is 0.
        if (in.averageDamage() > 0 && damage < 1) damage = 1;
        // The floor at 0 stops a negative average from giving negative damage.
        return new Result(scaled, penetration, saveMul, contest, beforeRounding,
                Math.max(0, damage));
    }

    private SpellResolver() {}
}
