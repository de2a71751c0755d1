/*
 * Every PERIOD server ticks, each level records footprints of creatures near players who can
 * track, then sends each of those players the prints they can read as colored dust. record finds
 * walkers within LOOK of any tracker, adds a print once a walker has moved STEP from its last one,
 * alternates feet, and trims old or excess prints. visible filters that store for one tracker by
 * age, distance, owner and creature kind, and show turns the result into particles. PRINTS and
 * LAST are static maps shared by all levels, so record must run before visible sees fresh prints.
 * Both maps are emptied when the server stops or clear is called.
 */
package co.elberio.PathCraft.sense;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.ranger.Favored;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Footprints {

    private Footprints() {}

    /** One footprint: where and when it was left, by whom, and what kind of creature. */
    public record Print(double x, double y, double z, long at, UUID who,
                        ResourceLocation type, boolean hostile, boolean player) {}

    /**
     * Holds the walker's true position at its last print, the game time of that print, and whether
     * it was the left foot, so record can space prints and alternate sides.
     */
    private record Last(Vec3 at, long when, boolean left) {}

    /**
     * Each deque keeps prints in time order, oldest at the head, because record only appends at
     * the tail and trims from the head.
     */
    private static final Map<ResourceKey<Level>, Deque<Print>> PRINTS = new HashMap<>();

    /** Where each creature last left a print, when, and with which foot. */
    private static final Map<UUID, Last> LAST = new HashMap<>();

    /**
     * Ticks between passes, and also the ticks-per-second factor visible uses to turn the skill's
     * seconds into game ticks.
     */
    public static final int PERIOD = 20;

    /**
     * Compared squared, so a walker must move at least 2.25 squared blocks from its last print
     * before it leaves another.
     */
    public static final double STEP = 1.5;

    public static final double LOOK = 48;

    public static final double SHOW = 24;

    /**
     * MAX caps prints per level; KEEP is 2400 ticks, two minutes at 20 ticks a second, after which
     * prints and LAST entries are dropped.
     */
    private static final int MAX = 800;

    private static final long KEEP = 2 * 60 * 20L;

    /** The sheet's one tracking skill, if it has one. */
    public static Optional<FeatureSpec> track(CompiledCharacter c) {
        // Only the first matching feature is used, even if the sheet lists several.
        return c.featuresOfType("pathcraft:track").findFirst();
    }

    /** The players in a level who can read tracks. */
    static List<ServerPlayer> trackers(ServerLevel level) {
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            // Spectators are skipped, and players only count as trackers if their sheet has a
            // track feature.
            if (track(CharacterService.compiled(player)).isPresent()) found.add(player);
        }
        return found;
    }

    /** Does this creature leave a mark you would read? */
    public static boolean leaves(LivingEntity e) {
        // Dead, airborne, spectating, swimming or riding creatures, and armor stands, leave no
        // print.
        if (!e.isAlive() || !e.onGround() || e.isSpectator()
                || e.isInWater() || e.isPassenger() || e instanceof ArmorStand) return false;
        // A player whose sheet has a trackless_step feature leaves no print; other living
        // creatures that pass the check above do.
        return !(e instanceof Player player
                && CharacterService.compiled(player).featuresOfType("pathcraft:trackless_step").findAny().isPresent());
    }

    /** Records fresh prints around the trackers in one level. */
    public static void record(ServerLevel level, long now) {
        record(level, trackers(level), now);
    }

    public static void record(ServerLevel level, List<ServerPlayer> trackers, long now) {
        // With no tracker in the level its whole deque is dropped, so the tick handler skips
        // showing prints there.
        if (trackers.isEmpty()) {
            PRINTS.remove(level.dimension());
            return;
        }
        // Sheets are compiled once here so the entity filter below does not recompile them for
        // every candidate.
        List<CompiledCharacter> sheets = trackers.stream().map(CharacterService::compiled).toList();

        // A set keeps each creature once even when it stands near two trackers.
        Set<LivingEntity> walkers = new HashSet<>();
        for (ServerPlayer tracker : trackers) {
            // A walker qualifies if it is an enemy, a player, or a type that at least one tracker
            // favors; trackers never count themselves.
            walkers.addAll(level.getEntitiesOfClass(LivingEntity.class,
                    tracker.getBoundingBox().inflate(LOOK), other -> other != tracker && leaves(other)
                    && (other instanceof Enemy || other instanceof Player || sheets.stream().anyMatch(c ->
                    Favored.favors(c, ForgeRegistries.ENTITY_TYPES.getKey(other.getType()))))));
        }

        Deque<Print> prints = PRINTS.computeIfAbsent(level.dimension(), k -> new ArrayDeque<>());
        for (LivingEntity e : walkers) {
            Last last = LAST.get(e.getUUID());
            // A walker still within STEP of its last print gets none, and its LAST entry keeps the
            // old spot so small moves add up.
            if (last != null && last.at().distanceToSqr(e.position()) < STEP * STEP) continue;
            // A first print is the left foot; after that the side flips each time.
            boolean left = last == null || !last.left();
            double yaw = Math.toRadians(e.getYRot());
            // The print sits 0.12 blocks to one side of the feet: at yaw 0, cos is 1 and sin 0, so
            // the left print lands at x + 0.12 and the right at x - 0.12.
            double side = left ? 0.12 : -0.12;
            prints.addLast(new Print(e.getX() + Math.cos(yaw) * side, e.getY(), e.getZ() + Math.sin(yaw) * side,
                    now, e.getUUID(), ForgeRegistries.ENTITY_TYPES.getKey(e.getType()),
                    e instanceof Enemy, e instanceof Player));
            LAST.put(e.getUUID(), new Last(e.position(), now, left));
        }

        while (!prints.isEmpty() && (prints.size() > MAX || now - prints.peekFirst().at() > KEEP)) prints.removeFirst();
        // A creature with no print for KEEP ticks is forgotten, so its next print starts on the
        // left foot again.
        LAST.values().removeIf(l -> now - l.when() > KEEP);
    }

    /** The marks one tracker would see now, oldest first. */
    public static List<Print> visible(ServerPlayer tracker, long now) {
        CompiledCharacter c = CharacterService.compiled(tracker);
        Optional<FeatureSpec> track = track(c);
        Deque<Print> prints = PRINTS.get(tracker.level().dimension());
        // Without a track feature, or with no prints stored for this dimension, nothing is
        // visible.
        if (track.isEmpty() || prints == null) return List.of();
        /* While sprinting, only a swift tracker still reads the ground. */
        if (tracker.isSprinting() && c.featuresOfType("pathcraft:swift_tracker").findAny().isEmpty()) return List.of();
        // The skill's "seconds" (default 60) times PERIOD gives ticks, 60 becoming 1200; prints
        // older than KEEP are already trimmed, so a reach above 2400 sees no more.
        long reach = Math.round(track.get().number("seconds", 60) * PERIOD);
        List<Print> seen = new ArrayList<>();
        for (Print p : prints) {
            // A tracker never sees their own prints.
            if (now - p.at() > reach || p.who().equals(tracker.getUUID())) continue;
            if (tracker.distanceToSqr(p.x(), p.y(), p.z()) > SHOW * SHOW) continue;
            // Enemy and player prints always show; other creatures only if this tracker, not just
            // any tracker, favors their type.
            if (p.hostile() || p.player() || Favored.favors(c, p.type())) seen.add(p);
        }
        return seen;
    }

    /**
     * Reddish dust marks hostile prints, blue marks players, yellow marks any other creature; all
     * at size 0.8.
     */
    private static final DustParticleOptions HOSTILE = new DustParticleOptions(new Vector3f(0.85F, 0.25F, 0.2F), 0.8F);

    private static final DustParticleOptions PLAYER = new DustParticleOptions(new Vector3f(0.3F, 0.55F, 1.0F), 0.8F);

    private static final DustParticleOptions OTHER = new DustParticleOptions(new Vector3f(0.95F, 0.8F, 0.25F), 0.8F);

    /** Show one tracker their marks, to them alone. */
    static void show(ServerLevel level, ServerPlayer tracker, long now) {
        for (Print p : visible(tracker, now)) {
            // Hostile is checked before player, so a print that is both shows red; the
            // player-targeted overload sends one motionless particle just above the print's height
            // to this tracker only.
            level.sendParticles(tracker, p.hostile() ? HOSTILE : p.player() ? PLAYER : OTHER,
                    false, p.x(), p.y() + 0.03, p.z(), 1, 0, 0, 0, 0);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per PERIOD, at the end phase of every twentieth server tick.
        if (event.phase != TickEvent.Phase.END || event.getServer().getTickCount() % PERIOD != 0) return;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Print times use each level's own game time, and visible must compare against the
            // same clock.
            long now = level.getGameTime();
            record(level, now);
            // A missing entry means record found no trackers here and removed it.
            if (!PRINTS.containsKey(level.dimension())) continue;
            // Every player is passed to show; visible returns nothing for those without a track
            // feature.
            for (ServerPlayer tracker : level.players()) show(level, tracker, now);
        }
    }

    /** Nothing is kept from one server run to the next. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PRINTS.clear();
        LAST.clear();
    }

    /**
     * Same reset as on server stop, callable outside the event.
     */
    public static void clear() {
        PRINTS.clear();
        LAST.clear();
    }
}
