/*
 * Produces two readable lines for a pair of entities, one per direction. Each line builds the same
 * Attacker and Defender that onHurt would, but always as melee and without a damage source. It
 * then reports the contest fraction and any damage reduction left after the attacker's bypasses,
 * or says which side has no PathCraft numbers.
 */
package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.rules.Contest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * A readout of the contest every hit rolls: p for both directions, its operands, and any damage
 * reduction that applies.
 */
public final class ContestReport {

    public static List<String> lines(LivingEntity first, LivingEntity second) {
        List<String> lines = new ArrayList<>();
        lines.add(direction(first, second));
        lines.add(direction(second, first));
        return lines;
    }

    private static String direction(LivingEntity from, LivingEntity to) {
        // No hit exists, so WeaponService.of gets a null source.
        WeaponService.Used weapon = from instanceof Player ? WeaponService.of(from, null) : null;
        boolean nearRange = from.m_20280_(to) <= 81.0;
        Optional<Combatants.Attacker> attacker = Combatants.attacker(from, false, nearRange, weapon);
        Optional<Combatants.Defender> defender = Combatants.defender(to);
        String pair = from.m_7755_().getString() + " -> " + to.m_7755_().getString();
        if (attacker.isEmpty()) {
            return pair + ": " + from.m_7755_().getString() + " has no PathCraft numbers, so its hits are vanilla's";
        }
        if (defender.isEmpty()) {
            return pair + ": " + to.m_7755_().getString() + " has no PathCraft numbers, so hits on it are vanilla's";
        }
        // Compares only the wielder's bonus with AC; per-hit terms such as flanking, smite,
        // favored or off-guard AC are not part of it.
        double p = Contest.fraction(attacker.get().bonus(), defender.get().ac(), PathCraftConfig.contestBounds());
        int dr = Combatants.reductionAgainst(defender.get(), attacker.get().bypasses());
        return String.format(Locale.ROOT, "%s: p = %.2f (attack %s vs AC %s)%s",
            pair, p, trim(attacker.get().bonus()), trim(defender.get().ac()),
            dr > 0 ? ", DR " + dr + " applies" : "");
    }

    private static String trim(double v) {
        // Whole numbers print without decimals, so 12.0 shows as 12 and 12.5 as 12.50.
        return v == Math.rint(v) ? Long.toString((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    private ContestReport() {}
}
