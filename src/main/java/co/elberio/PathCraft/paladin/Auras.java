package co.elberio.PathCraft.paladin;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.FeatureSpec;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Paladin presence life: the Aura family's passives made real. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Auras {

    /**
     * Search box for paladins. A feature radius above 32 blocks is only partly reached, because
     * candidates come from this box.
     */
    private static final double LOOK = 32.0;
    /** Reach of the paladin auras. */
    public static final double REACH = 10.0;

    private Auras() {}

    /** The best saving-throw bonus a player gets from its own or an allied paladin's save aura
     *  against an effect carrying any of the given tags, within that aura's radius. */
    public static double saveBonus(Player ally, String save, java.util.Set<String> tags) {
        // No bonus off the server.
        if (!(ally.m_9236_() instanceof ServerLevel level)) return 0.0;
        double best = 0.0;
        List<ServerPlayer> paladins = new java.util.ArrayList<>(level.m_45976_(ServerPlayer.class,
                ally.m_20191_().m_82400_(LOOK)));
        // The ally counts as its own paladin, so its own save aura applies; the check keeps it
        // from being listed twice.
        if (ally instanceof ServerPlayer sp && !paladins.contains(sp)) paladins.add(sp);
        for (ServerPlayer paladin : paladins) {
            // Paladins who are not allies are skipped; the ally itself always passes.
            if (paladin != ally && !co.elberio.PathCraft.party.Parties.isAlly(paladin, ally)) continue;
            double dist = paladin.m_20270_(ally);
            for (FeatureSpec f : CharacterService.compiled(paladin)
                    .featuresOfType("pathcraft:aura_save").toList()) {
                String which = f.string("save").orElse("all");
                // An empty "against" list covers every effect; otherwise one shared tag is enough.
                // A missing "save" means "all".
                boolean tagged = f.strings("against").isEmpty()
                        || f.strings("against").stream().anyMatch(tags::contains);
                if (!tagged || !(which.equals("all") || which.equals(save))) continue;
                // Bonuses don't stack, the largest wins: auras worth 2 and 3 in range give 3. A
                // missing radius means REACH.
                if (dist <= f.number("radius", REACH)) best = Math.max(best, f.number("value", 0));
            }
        }
        return best;
    }

    /** The player itself and allied paladins within aura reach that have the given feature. */
    public static List<ServerPlayer> paladinsNear(Player ally, String feature) {
        List<ServerPlayer> found = new java.util.ArrayList<>();
        // Any other player gets an empty list.
        if (!(ally instanceof ServerPlayer sp)) return found;
        List<ServerPlayer> candidates = new java.util.ArrayList<>(co.elberio.PathCraft.party.Parties.alliedPlayers(sp));
        candidates.add(sp);
        // The same-level check comes first, so distances are only taken within one level. The
        // player itself counts when it has the feature.
        for (ServerPlayer paladin : candidates)
            if (paladin.m_9236_() == ally.m_9236_() && paladin.m_20270_(ally) <= REACH
                    && !CharacterService.compiled(paladin).featuresOfType(feature).findAny().isEmpty())
                found.add(paladin);
        return found;
    }

    /** Aura of Resolve or Aura of Righteousness: allies immune to charm. */
    public static boolean immuneToCharm(Player ally) {
        return !paladinsNear(ally, "pathcraft:aura_of_resolve").isEmpty()
                || !paladinsNear(ally, "pathcraft:aura_of_righteousness").isEmpty();
    }

    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        // Every effect applied while the current spell school is enchantment is denied, not only
        // charm.
        if (event.getEntity() instanceof ServerPlayer player && !player.m_9236_().f_46443_
                && "enchantment".equals(co.elberio.PathCraft.spell.SpellEffects.currentSchool())
                && immuneToCharm(player))
            event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);
    }

    /** Extra damage types the attacker's strikes carry against an evil target while a paladin
     *  with Aura of Faith is near. */
    public static java.util.Set<String> blessing(Player attacker, LivingEntity target) {
        if (Evil.is(target) && !paladinsNear(attacker, "pathcraft:aura_of_faith").isEmpty())
            return java.util.Set.of("magic", "silver");
        return java.util.Set.of();
    }

    /** A paladin's Justice aura lets an ally smite the paladin's designated foe: the paladin whose
     *  smite target it is, or null. */
    public static ServerPlayer sharedSmite(Player ally, LivingEntity target) {
        // The first matching paladin wins, in allied-list order with the player itself last.
        for (ServerPlayer paladin : paladinsNear(ally, "pathcraft:aura_of_justice"))
            if (Smite.target(paladin).filter(id -> id.equals(target.m_20148_())).isPresent())
                return paladin;
        return null;
    }
}
