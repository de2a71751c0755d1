package co.elberio.PathCraft.companion;

import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.SyncCompanionsPacket;
import co.elberio.PathCraft.spell.SpellTargeting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Commanding companions:
 * <ul>
 *   <li>{@link #give} — set an {@link Companions.Order} on one companion or all
 *       of them. {@code Attack} aims at whatever the player is looking at and
 *       is <b>refused</b> if none of the companions may fairly attack it</li>
 *   <li>{@link #describe} — each companion's standing orders, level, health and
 *       how long its time remains</li>
 * </ul>
 * After every order the owner's companion list is synced to their client.
 */
public final class CompanionOrders {

    /** How far the player's line of sight reaches when picking an attack target. */
    public static final double ATTACK_RANGE = 32.0;

    /** What giving an order did — and what to tell the player. */
    public record Outcome(boolean ok, List<String> lines) {}

    /** The name a companion answers to. */
    public static String name(Mob mob) {
        return mob.m_5446_().getString();
    }

    /**
     * Give {@code order} to the player's companions. When {@code only} is a
     * companion's id the order goes to that companion alone; empty means all of
     * them.
     */
    public static Outcome give(ServerPlayer owner, Optional<UUID> only, Companions.Order order) {
        // An empty `only` keeps every loaded companion. A present id keeps at most the one
        // companion with that id.
        List<Mob> mine = Companions.of(owner).stream()
                .filter(m -> only.map(id -> id.equals(m.m_20148_())).orElse(true)).toList();
        // The two refusals are worded differently so the player can tell a wrong id apart from
        // having no companions nearby.
        if (mine.isEmpty()) {
            return new Outcome(false, List.of(only.isPresent()
                    ? "that is not one of your companions"
                    : "you have no companions here"));
        }
        // Stays null for every order but ATTACK. withOrder drops the target for other orders
        // anyway.
        UUID target = null;
        String against = "";
        if (order == Companions.Order.ATTACK) {
            Optional<LivingEntity> looked = lookedAt(owner);
            // Refuse only when none of the companions may fairly attack it.
            if (looked.isEmpty() || mine.stream().noneMatch(m -> CompanionAi.fair(m, looked.get()))) {
                return new Outcome(false, List.of("look at a creature they may attack"));
            }
            target = looked.get().m_20148_();
            // The leading space makes the reply read "A, B: attack X" for an attack and "A, B:
            // follow" for other orders.
            against = " " + looked.get().m_5446_().getString();
        }
        List<String> names = new ArrayList<>();
        for (Mob mob : mine) {
            Companions.setOrder(mob, order, target);
            names.add(name(mob));
        }
        // Sync only after every order is written, so the client sees the new orders.
        sync(owner);
        return new Outcome(true, List.of(
                String.join(", ", names) + ": " + order.name().toLowerCase(Locale.ROOT)
                        + against));
    }

    /**
     * The creature in the owner's sights within {@link #ATTACK_RANGE}; with aim
     * assist on, the best one in a cone when the line of sight hits nothing.
     */
    static Optional<LivingEntity> lookedAt(ServerPlayer owner) {
        // Excludes the owner, any companion, and any ownable creature the owner already owns.
        Predicate<LivingEntity> valid = e -> e.m_6084_() && e != owner && !e.m_5833_()
                && !Companions.is(e)
                && !(e instanceof OwnableEntity pet && owner.m_20148_().equals(pet.m_21805_()));
        Vec3 from = owner.m_146892_();
        Vec3 to = from.m_82549_(owner.m_20154_().m_82490_(ATTACK_RANGE));
        BlockHitResult block = owner.m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, owner));
        // Squared distance: the full range when no block is in the way.
        double blockDistance = block.m_6662_() == HitResult.Type.MISS
                ? 1024.0 : from.m_82557_(block.m_82450_());
        AABB box = owner.m_20191_().m_82369_(owner.m_20154_().m_82490_(ATTACK_RANGE)).m_82400_(1.0);
        // Entities beyond the first block hit are ignored, so a creature behind a wall is never
        // picked.
        EntityHitResult hit = ProjectileUtil.m_37287_(owner, from, to, box,
                e -> e instanceof LivingEntity candidate && e.m_6087_() && valid.test(candidate),
                blockDistance);
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) {
            return Optional.of(living);
        }
        // The cone is tried only when the straight line found no valid creature.
        if (PathCraftConfig.AIM_ASSIST.get()) {
            return SpellTargeting.inCone(owner, ATTACK_RANGE, SpellTargeting.AIM_CONE_DEGREES, valid);
        }
        return Optional.empty();
    }

    /** One line per companion — orders, level, health, time remaining. */
    public static List<String> describe(ServerPlayer owner) {
        List<String> lines = new ArrayList<>();
        for (SyncCompanionsPacket.Entry e : entries(owner)) {
            // A negative ticksLeft means no expiry and adds nothing. Minutes round down but never
            // below 1: 3000 ticks shows 2 min, 500 ticks shows 1 min.
            lines.add(e.name() + " (" + e.sort() + ", level " + e.level() + "): " + e.order()
                    + ", health " + Math.round(e.health()) + " of " + Math.round(e.maxHealth())
                    + (e.ticksLeft() >= 0 ? ", " + Math.max(1, e.ticksLeft() / 1200) + " min left" : ""));
        }
        return lines;
    }

    /** The standing of every companion the player owns, ordered by sort. */
    static List<SyncCompanionsPacket.Entry> entries(ServerPlayer owner) {
        long now = owner.m_9236_().m_46467_();
        List<SyncCompanionsPacket.Entry> entries = new ArrayList<>();
        // A companion whose kind no longer exists gets key 9, so it sorts after any sort with a
        // lower ordinal.
        for (Mob mob : Companions.of(owner).stream()
                .sorted(Comparator.comparing(m -> Companions.data(m)
                        .flatMap(Companions::def).map(d -> d.sort().ordinal()).orElse(9)))
                .toList()) {
            // of() only returns mobs that pass ownedBy, which needs the marker, so data is present
            // here.
            Companions.Data data = Companions.data(mob).orElseThrow();
            String sort = Companions.def(data)
                    .map(d -> d.sort().name().toLowerCase(Locale.ROOT)).orElse("");
            entries.add(new SyncCompanionsPacket.Entry(mob.m_20148_(), name(mob), sort, data.level(),
                    data.order().name().toLowerCase(Locale.ROOT), mob.m_21223_(), mob.m_21233_(),
                    Companions.crOf(mob).orElse(0.0),
                    data.until() > 0 ? Math.max(0, data.until() - now) : -1));
        }
        return entries;
    }

    /** Send the owner their companions' standing. */
    public static void sync(ServerPlayer owner) {
        PathCraftNetwork.sendCompanions(owner, new SyncCompanionsPacket(entries(owner)));
    }

    private CompanionOrders() {}
}
