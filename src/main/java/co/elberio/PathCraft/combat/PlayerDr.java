package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.character.ArmorService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.paladin.Evil;
import co.elberio.PathCraft.party.Teamwork;
import co.elberio.PathCraft.rules.ArmorWeights;
import co.elberio.PathCraft.rules.DamageReductionRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Damage Reduction on the player side, fed by character features. */
public final class PlayerDr {

    private PlayerDr() {}

    /**
     * With no striker, vs_evil entries never hold.
     */
    public static List<DamageReductionRules.Entry> entries(Player player, CompiledCharacter c) {
        return entries(player, c, null);
    }

    /** Conditional rules: unconditional (empty condition), {@code armored}, and {@code vs_evil} when the striker is named. */
    public static List<DamageReductionRules.Entry> entries(Player player, CompiledCharacter c, Entity striker) {
        List<DamageReductionRules.Entry> list = new ArrayList<>();
        for (FeatureSpec f : c.featuresOfType("pathcraft:damage_reduction").toList()) {
            // A missing condition means unconditional. An unknown one gives no DR.
            String condition = f.string("condition").orElse("");
            // vs_evil qualifies an attacker, not the wearer — no other condition reads the striker.
            boolean holds = condition.equals("vs_evil")
                    ? striker instanceof LivingEntity creature && Evil.is(creature)
                    : applies(condition, player);
            if (holds) {
                // Each qualifying feature adds its own entry. A missing amount gives 0 and a
                // missing bypassed_by gives "none".
                list.add(new DamageReductionRules.Entry(
                        f.integer("amount", 0), f.string("bypassed_by").orElse("none")));
            }
        }
        return list;
    }

    /** A condition not recognized applies no DR. */
    static boolean applies(String condition, Player player) {
        return switch (condition) {
            case "" -> true;
            // Any armor weight other than NONE counts, and so does a held shield with no armor.
            case "armored" -> ArmorService.environment(player).weight() != ArmorWeights.Weight.NONE
                    || Teamwork.holdsShield(player);
            default -> false;
        };
    }
}
