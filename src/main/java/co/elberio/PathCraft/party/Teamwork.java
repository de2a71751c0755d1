package co.elberio.PathCraft.party;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.companion.Companions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Party teamwork helpers.
 *
 * A teamwork bonus applies only while a partner is nearby. In solo mode the player's own
 * pets and companions count as partners; otherwise a partner is a living allied player
 * in the same dimension who also has the matching feat.
 */
public final class Teamwork {
    private Teamwork() {}

    /** Default partner range in blocks. */
    public static final double RANGE = 6D;

    /** Adjacency distance in blocks. */
    public static final double ADJACENT = 2.5D;

    // --- Feat ids --------------------------------------------------------

    public static final String OUTFLANK = "pathcraft:outflank";
    public static final String PRECISE_STRIKE = "pathcraft:precise_strike";
    public static final String SHIELD_WALL = "pathcraft:shield_wall";
    public static final String SHIELDED_CASTER = "pathcraft:shielded_caster";
    public static final String ALLIED_SPELLCASTER = "pathcraft:allied_spellcaster";
    public static final String DUCK_AND_COVER = "pathcraft:duck_and_cover";
    public static final String BUCKET_BRIGADE = "pathcraft:bucket_brigade";
    public static final String COORDINATED_DEFENSE = "pathcraft:coordinated_defense";
    public static final String SWAP_PLACES = "pathcraft:swap_places";
    public static final String LOOKOUT = "pathcraft:lookout";

    /** Knockback reduction per point of CMD bonus. */
    public static final double KNOCKBACK_PER_CMD = 0.10D;

    // --- Partner scan -------------------------------------------------------

    /** True iff {@code candidate} is a living partner of {@code player} other than the player.
     * Solo: the player's own pet or companion. Otherwise: an allied player whose compiled
     * character carries the named feat. */
    public static boolean isPartner(ServerPlayer player, LivingEntity candidate, String featId) {
        // The player never partners with themselves, and dead candidates never count.
        if (candidate == player || !candidate.m_6084_()) return false;
        if (CharacterService.solo(player.f_8924_)) {
            // Solo: the player's own pets and companions count as partners.
            return candidate instanceof net.minecraft.world.entity.OwnableEntity pet
                    && player.m_20148_().equals(pet.m_21805_())
                    || Companions.ownedBy(candidate, player);
        }
        // Outside solo, the ally must carry the same feat as the player.
        return candidate instanceof ServerPlayer sp
                && co.elberio.PathCraft.party.Parties.isAlly(player, sp)
                && CharacterService.compiled(sp).hasFeat(featId);
    }

    /** Every partner within {@code range} of {@code player}; empty if the player lacks {@code featId}. */
    public static java.util.List<LivingEntity> near(ServerPlayer player, String featId, double range) {
        java.util.List<LivingEntity> out = new java.util.ArrayList<>();
        // Only the player's own feat is checked here. Partners' feats are checked in isPartner.
        if (!CharacterService.compiled(player).hasFeat(featId)) return out;
        // Compares squared distances: a range of 6 becomes 36.
        double range2 = range * range;
        if (CharacterService.solo(player.f_8924_)) {
            // Solo: owned pets and companions count as the party here.
            var box = player.m_20191_().m_82400_(range);
            out.addAll(player.m_9236_().m_6443_(
                    net.minecraft.world.entity.LivingEntity.class, box,
                    e -> (e instanceof net.minecraft.world.entity.OwnableEntity
                            || co.elberio.PathCraft.companion.Companions.is(e))
                            && isPartner(player, e, featId) && e.m_20280_(player) <= range2));
            return out;
        }
        for (ServerPlayer other : co.elberio.PathCraft.party.Parties.alliedPlayers(player)) {
            // Allies in another level are skipped before the distance test.
            if (other.m_9236_() != player.m_9236_()) continue;
            if (other.m_20280_(player) > range2) continue;
            if (isPartner(player, other, featId)) out.add(other);
        }
        return out;
    }

    /** Sum of {@code key} over the player's {@code featureType} features when any candidate is a partner. */
    public static double bonus(ServerPlayer player, String featId, String featureType, String key,
                               java.util.Collection<? extends LivingEntity> candidates) {
        var c = CharacterService.compiled(player);
        // The bonus applies once, however many partners match. With no feat or no partner it is 0.
        if (!c.hasFeat(featId) || candidates.stream().noneMatch(p -> isPartner(player, p, featId))) return 0D;
        return c.featuresOfType(featureType).mapToDouble(f -> f.number(key, 0D)).sum();
    }

    public static double bonusNear(ServerPlayer player, String featId, String featureType, String key, double range) {
        return bonus(player, featId, featureType, key, near(player, featId, range));
    }

    // === Individual teamworks ==============================================

    /** Shield Wall: +ac per partner within 2.5 who is actually wielding a shield. Each
     * partner adds the summed {@code number("ac")} (default 1). */
    public static double shieldWall(ServerPlayer player) {
        // Counts each shield-holding partner. holdsShield accepts only players, so solo pets never
        // count.
        java.util.List<LivingEntity> shields = near(player, SHIELD_WALL, ADJACENT).stream()
                .filter(Teamwork::holdsShield).toList();
        if (shields.isEmpty()) return 0D;
        double each = CharacterService.compiled(player)
                .featuresOfType("pathcraft:teamwork_shield_wall")
                .mapToDouble(f -> f.number("ac", 1D)).sum();
        // For example, two shield partners and one feature at the default 1 give +2.
        return shields.size() * each;
    }

    /** Duck and Cover: the best Reflex save among the character and every partner with
     * duck_and_cover within 6. */
    public static co.elberio.PathCraft.combat.SaveService.Save betterReflex(ServerPlayer player,
            co.elberio.PathCraft.combat.SaveService.Save own, java.util.Set<String> tags) {
        double best = own.bonus();
        for (LivingEntity p : near(player, DUCK_AND_COVER, RANGE)) {
            // A partner without a Reflex save leaves best unchanged.
            best = Math.max(best, co.elberio.PathCraft.combat.SaveService.save(p, "ref", tags)
                    .map(co.elberio.PathCraft.combat.SaveService.Save::bonus).orElse(best));
        }
        // Returns the caller's own Save when no partner beats it. Otherwise only the bonus is
        // replaced and the evasion flags stay the caster's.
        return best == own.bonus() ? own
                : new co.elberio.PathCraft.combat.SaveService.Save(best, own.evasion(), own.improvedEvasion());
    }

    /** Swap Places: the caster trades positions with the nearest partner within 2.5,
     * once per cooldown. */
    public enum Swap { DONE, NO_FEAT, NOBODY, COOLDOWN }
    private static final java.util.Map<java.util.UUID, Long> LAST_SWAP = new java.util.HashMap<>();

    public static Swap swapPlaces(ServerPlayer player) {
        var c = co.elberio.PathCraft.character.CharacterService.compiled(player);
        if (!c.hasFeat(SWAP_PLACES)) return Swap.NO_FEAT;
        long now = player.m_9236_().m_46467_();
        // Seconds become ticks, taking the largest value across features. The default of 5 s is
        // 100 ticks.
        long cooldown = (long) (20D * c.featuresOfType("pathcraft:teamwork_swap_places")
                .mapToDouble(f -> f.number("cooldown_seconds", 5D)).max().orElse(5D));
        Long last = LAST_SWAP.get(player.m_20148_());
        // Checked before the partner search, so COOLDOWN is returned even when nobody is near.
        if (last != null && now >= last && now - last < cooldown) return Swap.COOLDOWN;
        LivingEntity partner = near(player, SWAP_PLACES, ADJACENT).stream()
                .min(java.util.Comparator.comparingDouble(e -> e.m_20280_(player))).orElse(null);
        if (partner == null) return Swap.NOBODY;
        // Both positions are read before either entity moves. Otherwise the second move would use
        // the already-changed position.
        net.minecraft.world.phys.Vec3 mine = player.m_20182_();
        net.minecraft.world.phys.Vec3 theirs = partner.m_20182_();
        place(player, theirs);
        place(partner, mine);
        // The cooldown starts only after a swap actually happens.
        LAST_SWAP.put(player.m_20148_(), now);
        co.elberio.PathCraft.character.CharacterEvents.of(player).setCooldown("swap_places", now + cooldown, cooldown);
        return Swap.DONE;
    }

    private static void place(LivingEntity e, net.minecraft.world.phys.Vec3 at) {
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, e.m_146908_(), e.m_146909_());
        // A server player with a connection is also moved through it, so that player's client
        // follows. Without a connection only the entity position is set.
        if (e instanceof ServerPlayer sp && sp.f_8906_ != null) {
            sp.f_8906_.m_9774_(at.f_82479_, at.f_82480_, at.f_82481_, sp.m_146908_(), sp.m_146909_());
        }
    }

    /** Coordinated Defense: summed CMD bonus while a partner is within range. */
    public static double cmdBonus(ServerPlayer player) {
        return bonusNear(player, COORDINATED_DEFENSE, "pathcraft:teamwork_cmd", "value", RANGE);
    }

    /** True if the entity is a player whose main or off hand actually wields a shield. */
    public static boolean holdsShield(LivingEntity e) {
        return e instanceof net.minecraft.world.entity.player.Player pl
                && (pl.m_21205_().m_41720_() instanceof net.minecraft.world.item.ShieldItem
                        || pl.m_21206_().m_41720_() instanceof net.minecraft.world.item.ShieldItem);
    }
}
