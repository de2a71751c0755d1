package co.elberio.PathCraft.ranger;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.data.MobStatsEntry;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.party.Parties;
import co.elberio.PathCraft.rules.HunterRules;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Favored-enemy queries: the bonus a character's chosen creature types give
 * against a given entity, and the share passed on through the hunter's bond.
 * Classification goes through the {@code creature_types} facet of mob
 * stats — mobs without stats grant nothing.
 */
public final class Favored {

    /** Attack and flat bonus against a target, and whether it is the ranger's quarry. */
    public record Bonus(double attack, double flat, boolean sure) {
        /**
         * Shared empty result for non-players and targets with no favored or bond bonus.
         */
        public static final Bonus NONE = new Bonus(0.0, 0.0, false);

        public Bonus(double attack, double flat) {
            this(attack, flat, false);
        }
    }

    /** Creature types the entity itself is. */
    static List<ResourceLocation> types(LivingEntity creature) {
        return types(ForgeRegistries.ENTITY_TYPES.getKey(creature.m_6095_()));
    }

    static List<ResourceLocation> types(ResourceLocation entityType) {
        return entityType == null ? List.of()
                : PathCraftData.mobStats(entityType).map(MobStatsEntry::creatureTypes).orElse(List.of());
    }

    public static boolean favors(CompiledCharacter c, ResourceLocation entityType) {
        return bonus(c, types(entityType)) > 0;
    }

    public static double bonus(CompiledCharacter c, LivingEntity creature) {
        return bonus(c, types(creature));
    }

    /** Best matching favored bonus, plus every favored-enemy step once any type matches. */
    private static double bonus(CompiledCharacter c, List<ResourceLocation> types) {
        // Mobs without a creature_types stat return 0 here, so step bonuses never apply to them.
        if (types.isEmpty()) return 0;
        double best = 0;
        for (FeatureSpec f : c.featuresOfType("pathcraft:favored_enemy").toList()) {
            if (f.string("creature_type").filter(t -> types.stream().anyMatch(type -> type.toString().equals(t)))
                    .isPresent()) {
                // A favored_enemy grant without its own "bonus" counts as 2; only the highest
                // matching grant is kept.
                best = Math.max(best, f.number("bonus", 2));
            }
        }
        // Steps are added only once a type matched. For example, best 2 plus two steps of 1 each
        // gives 4, and no match stays 0.
        return best == 0 ? 0 : best + c.featuresOfType("pathcraft:favored_enemy_step")
                .mapToDouble(f -> f.number("value", 1)).sum();
    }

    /** Strike bonuses from favored types or the hunter's bond, with extra attack against the quarry. */
    public static Bonus against(LivingEntity attacker, LivingEntity target) {
        if (!(attacker instanceof Player player)) return Bonus.NONE;
        double bonus = bonus(CharacterService.compiled(player), target);
        // The personal bonus and the bond share do not stack; the larger one wins.
        bonus = Math.max(bonus, sharedBonus(player, target));
        if (bonus == 0) return Bonus.NONE;
        boolean quarry = Quarry.is(player, target);
        // The quarry's extra 2 goes to attack only, and flat keeps the plain bonus.
        return new Bonus(bonus + (quarry ? HunterRules.QUARRY_ATTACK : 0), bonus, quarry);
    }

    /** The bond: another ranger's favored bonus against this target, shared at reduced value. */
    public static double sharedBonus(Player player, LivingEntity target) {
        // The bond is worked out only for server-side players; elsewhere it is 0.
        if (!(player instanceof ServerPlayer self)) return 0;
        double best = 0;
        for (ServerPlayer ranger : Parties.alliedPlayers(self)) {
            // Allies in a different level are skipped, so the distance check only compares players
            // in the same level.
            if (ranger.m_9236_() != player.m_9236_()) continue;
            CompiledCharacter c = CharacterService.compiled(ranger);
            for (FeatureSpec f : c.featuresOfType("pathcraft:hunters_bond_party").toList()) {
                // Radius defaults to 9 and share to 0.5. With several bond grants, the best
                // in-range result is kept.
                if (ranger.m_20270_(player) <= f.number("radius", 9))
                    best = Math.max(best, HunterRules.shared(bonus(c, target), f.number("share", 0.5)));
            }
        }
        return best;
    }

    private Favored() {}
}
