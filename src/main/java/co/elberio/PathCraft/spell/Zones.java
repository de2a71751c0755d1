/*
 * Keeps a saved, per-level list of timed zones and runs them from the server level tick. On every
 * tick that is a multiple of PERIOD, check drops zones whose expiry time has passed, then hands
 * each zone whose centre block is loaded to the handler for its kind. The add methods stamp each
 * zone with an absolute expiry time and a start time taken from the level's game time. Alarm
 * memory lives only in the instance's inside map and is never saved. The circle cooldowns and the
 * hazard caster references are static maps, shared by every level.
 */
package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.SpellDef;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Persistent spell zones, saved per level and checked every {@link #PERIOD} ticks.
 * <p>Alarm: tells its owner when a hostile steps inside.
 * <p>Daylight: sets unprotected undead standing inside alight.
 * <p>Hazard: pulses a spell's effect at whoever stands inside.
 * <p>Circle: sends its owner and the owner's party to a stored destination.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Zones extends SavedData {

    public enum Kind {
        ALARM, DAYLIGHT, HAZARD, CIRCLE;

        static Kind parse(String name) {
            // Any unknown or empty name falls back to ALARM. Known names must be lower case, which
            // is how m_7176_ writes them.
            return "daylight".equals(name) ? DAYLIGHT : "hazard".equals(name) ? HAZARD : "circle".equals(name) ? CIRCLE : ALARM;
        }
    }

    /** Zones are judged, and their auras drawn, every half second. */
    private static final int PERIOD = 10;

    /**
     * The key this data is stored under in the level's saved data; a zone saved under one key is
     * not read back under another.
     */
    private static final String NAME = "pathcraft_zones";

    /**
     * until is the absolute game time at which the zone expires, and start is its creation time,
     * which sets the phase of hazard pulses. Only hazards use spell and casterLevel, and only
     * circles use target; the other kinds store "" and 0 in them.
     */
    private record Zone(Kind kind, BlockPos pos, double radius, long until, UUID owner,
                        String spell, int casterLevel, long start, String target) {}

    /**
     * Zones run in the order they were added.
     */
    private final java.util.List<Zone> zones = new java.util.ArrayList<>();
    /** Who was inside an alarm at the last check — the ring comes once, on the stepping in. */
    private final java.util.Map<Zone, java.util.Set<UUID>> inside = new java.util.HashMap<>();

    /** Hazard casters, weakly held, for when they are no longer in the player list. */
    private static final java.util.Map<UUID, java.lang.ref.WeakReference<ServerPlayer>> CASTERS = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * In ticks, so 10 seconds at 20 ticks per second.
     */
    private static final long CIRCLE_COOLDOWN = 200L;

    /**
     * The live player list wins. The weak reference is only a fallback, and a remembered player is
     * rejected once m_9232_ reports true.
     */
    private static ServerPlayer casterOf(ServerLevel level, UUID id) {
        ServerPlayer listed = level.m_7654_().m_6846_().m_11259_(id);
        if (listed != null) return listed;
        java.lang.ref.WeakReference<ServerPlayer> known = CASTERS.get(id);
        ServerPlayer seen = known == null ? null : known.get();
        return (seen != null && !seen.m_9232_()) ? seen : null;
    }

    private static Zones of(ServerLevel level) {
        return level.m_8895_().m_164861_(Zones::load, Zones::new, NAME);
    }

    public static void add(ServerLevel level, Kind kind, BlockPos pos, double radius, long ticks, UUID owner) {
        Zones data = of(level);
        // Expiry example: created at game time 1000 with ticks 600, until is 1600, and the zone is
        // dropped at the first check where now is 1600 or later.
        data.zones.add(new Zone(kind, pos.m_7949_(), radius, level.m_46467_() + ticks, owner, "", 0, level.m_46467_(), ""));
        // Marks the data as changed so the new zone reaches disk.
        data.m_77762_();
    }

    /** A hazard zone — pulses its effect at whoever stands in it, a pulse every {@code pulse_seconds}. */
    public static void addHazard(ServerLevel level, String spell, int casterLevel, BlockPos pos, double radius, long ticks, ServerPlayer caster) {
        Zones data = of(level);
        // Kept so casterOf can still find the caster when the player list no longer has them.
        CASTERS.put(caster.m_20148_(), new java.lang.ref.WeakReference<>(caster));
        data.zones.add(new Zone(Kind.HAZARD, pos.m_7949_(), radius, level.m_46467_() + ticks, caster.m_20148_(), spell, casterLevel, level.m_46467_(), ""));
        data.m_77762_();
    }

    /** One circle per caster — a new one replaces the caster's previous circle. */
    public static void addCircle(ServerLevel level, BlockPos pos, double radius, long ticks, ServerPlayer caster,
                                 String dimension, BlockPos target) {
        Zones data = of(level);
        // The one-circle rule holds only inside this level's list; a caster's circles in other
        // levels are kept.
        data.zones.removeIf(z -> z.kind() == Kind.CIRCLE && z.owner().equals(caster.m_20148_()));
        data.zones.add(new Zone(Kind.CIRCLE, pos.m_7949_(), radius, level.m_46467_() + ticks,
                caster.m_20148_(), "", 0, level.m_46467_(), dimension + "|" + target.m_123341_() + "|" + target.m_123342_() + "|" + target.m_123343_()));
        data.m_77762_();
    }

    public static int count(ServerLevel level) { return of(level).zones.size(); }

    /** Drops expired zones and runs every loaded one. Returns how many alarms rang. */
    public static int check(ServerLevel level, long now) {
        Zones data = of(level);
        int rings = 0;
        if (data.zones.isEmpty()) return 0;
        // Removal runs before any handler, so a zone never acts on the check where it expires;
        // until equal to now already counts as expired. Its alarm memory goes with it.
        boolean removed = data.zones.removeIf(z -> {
            if (z.until() > now) return false;
            data.inside.remove(z);
            return true;
        });
        for (Zone zone : data.zones) {
            // Zones whose centre is not loaded are kept and still age, but do nothing.
            if (!level.m_46805_(zone.pos())) continue;
            switch (zone.kind()) {
                case DAYLIGHT -> daylight(level, zone, now);
                case ALARM -> rings += alarm(level, data, zone);
                case HAZARD -> hazard(level, zone, now);
                case CIRCLE -> circle(level, zone, now);
            }
        }
        // Only removals mark the data changed; adds mark it themselves.
        if (removed) data.m_77762_();
        return rings;
    }

    /**
     * The box is a cheap cube pre-filter, and within then trims it to a sphere around the block
     * centre. For radius 3, an entity counts when its squared distance is at most 9.
     */
    private static AABB box(Zone zone) { return new AABB(zone.pos()).m_82400_(zone.radius()); }

    private static boolean within(Zone zone, LivingEntity e) {
        return e.m_20182_().m_82531_(zone.pos().m_123341_() + 0.5, zone.pos().m_123342_() + 0.5, zone.pos().m_123343_() + 0.5)
                <= zone.radius() * zone.radius();
    }

    private static void daylight(ServerLevel level, Zone zone, long now) {
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box(zone),
                x -> x.m_6336_() == MobType.f_21641_ && within(zone, x))) {
            // The listed states and a non-empty head slot shield an undead mob; the rest burn for
            // 4 seconds.
            if (e.m_5825_() || e.m_20071_() || !e.m_6844_(EquipmentSlot.HEAD).m_41619_()) continue;
            e.m_20254_(4);
        }
        // Checks run only on multiples of 10, so this holds when now % 40 is 0, which is once
        // every 40 ticks. The test at 159 likewise fires every 20 ticks.
        if (now % 40 < PERIOD) {
            level.m_8767_(ParticleTypes.f_123810_, zone.pos().m_123341_() + 0.5, zone.pos().m_123342_() + 1.0,
                    zone.pos().m_123343_() + 0.5, 4, 0.3, 0.5, 0.3, 0.01);
        }
    }

    /**
     * Draws the effect's particles and, on each pulse, applies the effect's damage,
     * riders, lightning and fire to the harmable entities inside. Does nothing while
     * the caster is gone, dead or in another level.
     */
    private static void hazard(ServerLevel level, Zone zone, long now) {
        SpellDef spell = PathCraftData.characters().spell(zone.spell()).orElse(null);
        if (spell == null) return;
        FeatureSpec effect = spell.effect();
        ParticleOptions particle = Aftermath.particle(effect, "particle", ParticleTypes.f_123762_);
        if (now % 20 < PERIOD) {
            level.m_8767_(particle, zone.pos().m_123341_() + 0.5, zone.pos().m_123342_() + 0.8, zone.pos().m_123343_() + 0.5,
                    18, zone.radius() / 2.5, 0.7, zone.radius() / 2.5, 0.01);
        }
        // pulse_seconds 2.0 gives 40 ticks. The floor at PERIOD makes any value below 0.5 s pulse
        // on every check.
        long pulse = Math.max(PERIOD, Math.round(effect.number("pulse_seconds", 2.0) * 20));
        // A pulse fires on the check that falls within the first PERIOD ticks of each window. With
        // start 1003 and pulse 40, now 1010 gives 7 and fires, and 1050 gives 47 % 40 = 7 and
        // fires again.
        if ((now - zone.start()) % pulse >= PERIOD) return;
        ServerPlayer owner = casterOf(level, zone.owner());
        if (owner == null || !owner.m_6084_() || owner.m_9236_() != level) return;

        // Uses the lowest level across the spell's level map, or 1 when the map is empty.
        int spellLevel = spell.levels().values().stream().mapToInt(Integer::intValue).min().orElse(1);
        SpellEffects.Context ctx = new SpellEffects.Context(owner, spell, zone.casterLevel(), spellLevel,
                CharacterService.compiled(owner), 1.0);
        double average = SpellEffects.averageDamage(effect, zone.casterLevel());
        java.util.List<LivingEntity> inside = SpellTargeting.harmableNear(owner, Vec3.m_82512_(zone.pos()), zone.radius());

        // Bolts are capped at the number of targets. Seeding the shuffle with now makes the choice
        // repeatable for a given tick.
        int bolts = Math.min(inside.size(), effect.integer("lightning_per_pulse", 0));
        if (bolts > 0) {
            java.util.List<LivingEntity> pool = new java.util.ArrayList<>(inside);
            java.util.Collections.shuffle(pool, new java.util.Random(now));
            for (LivingEntity struck : pool.subList(0, bolts)) NatureEffects.strike(ctx, struck.m_20182_());
        }
        for (LivingEntity target : inside) {
            // Damage applies only when the average is positive, and Aftermath.factor scales it for
            // each target.
            if (average > 0) SpellEffects.harm(ctx, target,
                    SpellEffects.damageTo(ctx, target, average * Aftermath.factor(effect, target), false));
            Aftermath.apply(ctx, effect, target);
            if (effect.number("fire_seconds", 0.0) > 0 && target.m_6084_()) {
                // The int cast truncates, so 2.9 seconds burns for 2, and 0.5 passes the check but
                // sets 0.
                target.m_20254_((int) effect.number("fire_seconds", 0.0));
            }
        }
    }

    /**
     * The last circle-use tick for each player, shared by every circle in every level and never
     * saved.
     */
    private static final java.util.Map<UUID, Long> CIRCLE_USED = new java.util.concurrent.ConcurrentHashMap<>();

    /** Draws the circle and sends allowed players standing inside it to its target. */
    private static void circle(ServerLevel level, Zone zone, long now) {
        if (now % 40 < PERIOD) {
            level.m_8767_(ParticleTypes.f_123760_, zone.pos().m_123341_() + 0.5, zone.pos().m_123342_() + 0.2,
                    zone.pos().m_123343_() + 0.5, 12, zone.radius() / 2.0, 0.1, zone.radius() / 2.0, 0.3);
        }
        // Takes every server player in the box; useCircle does the sphere test.
        useCircle(level, zone, now, level.m_6443_(ServerPlayer.class, box(zone), p -> true));
    }

    /** Tries every circle in the level on the given players. */
    public static void stepIn(ServerLevel level, long now, java.util.Collection<ServerPlayer> candidates) {
        // Iterates a snapshot, so the loop is not disturbed if the zone list changes while players
        // are moved.
        for (Zone zone : new java.util.ArrayList<>(of(level).zones)) {
            if (zone.kind() == Kind.CIRCLE) useCircle(level, zone, now, candidates);
        }
    }

    private static void useCircle(ServerLevel level, Zone zone, long now, java.util.Collection<ServerPlayer> candidates) {
        String[] where = zone.target().split("\\|");
        // A malformed target is skipped silently on every check.
        if (where.length != 4) return;
        ServerLevel to = co.elberio.PathCraft.travel.Travel.level(level.m_7654_(), where[0]);
        // An End destination in another level is refused unless Travel.endOpen allows it.
        if (to == null || (to != level && to.m_46472_() == Level.f_46430_
                && !co.elberio.PathCraft.travel.Travel.endOpen(level.m_7654_()))) return;
        BlockPos target = new BlockPos(Integer.parseInt(where[1]), Integer.parseInt(where[2]), Integer.parseInt(where[3]));
        co.elberio.PathCraft.party.PartyData.Party party = co.elberio.PathCraft.party.Parties.data(level.m_7654_())
                .partyOf(zone.owner());

        for (ServerPlayer player : candidates) {
            // Skips players that fail these state checks or stand outside the sphere.
            if (!player.m_6084_() || player.m_5833_() || player.m_6144_() || !within(zone, player)) continue;
            // the owner and the owner's party may use it; with no party, anyone may
            boolean allowed = player.m_20148_().equals(zone.owner())
                    || party == null || party.members.contains(player.m_20148_());
            Long last = CIRCLE_USED.get(player.m_20148_());
            // Cooldown example: used at 1000, so 1150 gives 150, which is under 200 and is
            // skipped, while 1200 is allowed. If now is earlier than last, the cooldown is
            // ignored.
            if (!allowed || (last != null && now >= last && now - last < CIRCLE_COOLDOWN)) continue;
            java.util.Optional<BlockPos> spot = co.elberio.PathCraft.travel.Travel.arrival(to, target, 0, player.m_20148_(), 0L);
            // When there is no arrival spot, the player stays put and no cooldown starts.
            if (spot.isEmpty()) continue;
            // The use is recorded before the move.
            CIRCLE_USED.put(player.m_20148_(), now);
            co.elberio.PathCraft.travel.Travel.move(player, to, spot.get().m_123341_() + 0.5, spot.get().m_123342_(), spot.get().m_123343_() + 0.5);
        }
    }

    /**
     * Rings once for each hostile mob or non-allied player newly inside the ward:
     * tells the owner and plays a bell at the ward.
     */
    private static int alarm(ServerLevel level, Zones data, Zone zone) {
        int rings = 0;
        // Empty on a zone's first check, and again after a reload because inside is not saved, so
        // hostiles already standing in the ward ring then.
        java.util.Set<UUID> before = data.inside.getOrDefault(zone, java.util.Set.of());
        java.util.Set<UUID> now = new java.util.HashSet<>();
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(zone.owner());
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box(zone),
                x -> x.m_6084_() && !x.m_5833_() && within(zone, x))) {
            // Enemy mobs count, and so does any other player who is not allied with the owner.
            // While the owner is offline, every other player counts.
            boolean hostile = (e instanceof Enemy) || (e instanceof Player p
                    && !p.m_20148_().equals(zone.owner())
                    && (owner == null || !p.m_7307_(owner)));
            if (!hostile) continue;
            now.add(e.m_20148_());
            // Staying inside rings only once; leaving and coming back rings again.
            if (before.contains(e.m_20148_())) continue;
            rings++;
            if (owner != null) {
                owner.m_5661_(Component.m_237110_("pathcraft.spell.alarm",
                        e.m_5446_(), zone.pos().m_123341_(), zone.pos().m_123342_(), zone.pos().m_123343_()), true);
                owner.m_6330_(SoundEvents.f_11699_, SoundSource.PLAYERS, 1.0f, 1.5f);
            }
            // The bell sounds at the ward even when the owner is offline.
            level.m_5594_(null, zone.pos(), SoundEvents.f_12210_.get(), SoundSource.BLOCKS, 0.8f, 1.2f);
        }
        // Replacing the set forgets anyone who has left, which lets them ring again on return.
        data.inside.put(zone, now);
        return rings;
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        // The modulo tests in the handlers depend on checks landing only on multiples of PERIOD.
        if (level.m_46467_() % PERIOD != 0) return;
        check(level, level.m_46467_());
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Zone z : zones) {
            CompoundTag one = new CompoundTag();
            one.m_128359_("kind", z.kind().name().toLowerCase(java.util.Locale.ROOT));
            one.m_128365_("pos", NbtUtils.m_129224_(z.pos()));
            one.m_128347_("radius", z.radius());
            one.m_128356_("until", z.until());
            one.m_128362_("owner", z.owner());
            one.m_128359_("spell", z.spell());
            one.m_128405_("casterLevel", z.casterLevel());
            one.m_128356_("start", z.start());
            one.m_128359_("target", z.target());
            list.add(one);
        }
        tag.m_128365_("zones", list);
        return tag;
    }

    private static Zones load(CompoundTag tag) {
        Zones data = new Zones();
        // 10 is the NBT compound tag type, so only compound entries are read.
        for (net.minecraft.nbt.Tag t : tag.m_128437_("zones", 10)) {
            CompoundTag one = (CompoundTag) t;
            data.zones.add(new Zone(Kind.parse(one.m_128461_("kind")),
                    NbtUtils.m_129239_(one.m_128469_("pos")),
                    one.m_128459_("radius"), one.m_128454_("until"), one.m_128342_("owner"),
                    one.m_128461_("spell"), one.m_128451_("casterLevel"), one.m_128454_("start"), one.m_128461_("target")));
        }
        return data;
    }
}
