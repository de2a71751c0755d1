package co.elberio.PathCraft.travel;

import co.elberio.PathCraft.death.SoulMarkers;
import co.elberio.PathCraft.party.Parties;
import co.elberio.PathCraft.rules.TravelRules;
import co.elberio.PathCraft.spell.SpellService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.EntityTeleportEvent;

/**
 * The travel layer: the positions a player can reach — home, attuned
 * places, its soul marker and its party — as one cyclable choice; and
 * the safety of an arrival: find standable ground near a wanted point.
 */
public final class Travel {

    /** One known place: its stable key, a label to show, and where it is. */
    public record Known(String key, Component label, String dimension, BlockPos pos) {
    }

    /** What a player may reach: bed (if set), attuned places, marker, online party members. */
    public static List<Known> known(ServerPlayer player) {
        // The "place:" and "member:" prefixes keep these keys from ever equalling "home" or
        // "marker", even when an attuned key is spelled that way.
        List<Known> list = new ArrayList<>();
        BlockPos bed = player.m_8961_();
        if (bed != null) {
            list.add(new Known("home", Component.m_237115_("pathcraft.travel.home"),
                    player.m_8963_().m_135782_().toString(), bed));
        }
        for (Attunements.Destination d : Attunements.get(player.f_8924_).destinations(player.f_8924_, player.m_20148_())) {
            list.add(new Known("place:" + d.key(), Component.m_237113_(d.label()),
                    d.place().dimension(), d.place().pos()));
        }
        SoulMarkers.get(player.f_8924_).ofAnyTime(player.m_20148_()).ifPresent(m ->
                list.add(new Known("marker", Component.m_237115_("pathcraft.travel.marker"),
                        m.dimension(), m.pos())));
        Parties.of(player).ifPresent(party -> {
            for (UUID id : party.members) {
                // The player itself is skipped, and members that are not online are left out, so a
                // member's entry comes and goes with their presence.
                ServerPlayer member = id.equals(player.m_20148_()) ? null : Parties.online(player.f_8924_, id);
                if (member != null) {
                    list.add(new Known("member:" + id, member.m_7755_(),
                            dimensionOf(member.m_9236_()), member.m_20183_()));
                }
            }
        });
        return list;
    }

    /** Where the path currently points: the stored choice, else the first known place. */
    public static Optional<Known> pathTarget(ServerPlayer player) {
        List<Known> list = known(player);
        // A stored key that is no longer in the list, such as an offline member, falls back to the
        // first entry. An empty list yields empty.
        String key = Attunements.get(player.f_8924_).pathKey(player.m_20148_());
        return list.stream().filter(k -> k.key().equals(key)).findFirst()
                .or(() -> list.stream().findFirst());
    }

    /** Cycle the path destination by the shared cyclic rule; returns it with its 1-based index. */
    public static Optional<Map.Entry<Known, Integer>> cyclePath(ServerPlayer player) {
        List<Known> list = known(player);
        if (list.isEmpty()) {
            return Optional.empty();
        }
        // When the stored choice is missing from the list this is -1, and TravelRules.next gets
        // that -1 as the current index.
        int current = pathTarget(player)
                .map(k -> {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).key().equals(k.key())) {
                            return i;
                        }
                    }
                    return -1;
                }).orElse(-1);
        int next = TravelRules.next(current, list.size());
        Attunements.get(player.f_8924_).setPathKey(player.m_20148_(), list.get(next).key());
        // The index shown is 1-based, so the first entry is reported as 1.
        return Optional.of(Map.entry(list.get(next), next + 1));
    }

    /** A dimension by id, or null when the id is invalid or the level unknown. */
    public static ServerLevel level(MinecraftServer server, String dimension) {
        ResourceLocation id = ResourceLocation.m_135820_(dimension);
        return id == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
    }

    public static String dimensionOf(Level level) {
        return level.m_46472_().m_135782_().toString();
    }

    /** The highest caster level of the player's casters, or 0 without any. */
    public static int casterLevel(ServerPlayer player) {
        // A player with no casters gets 0.
        return SpellService.casters(player).stream().mapToInt(SpellService.Caster::casterLevel).max().orElse(0);
    }

    /** Whether the End's dragon fight reports the dragon killed before. */
    public static boolean endOpen(MinecraftServer server) {
        ServerLevel end = server.m_129880_(Level.f_46430_);
        return end != null && end.m_8586_() != null && end.m_8586_().m_64099_();
    }

    /** Two open, fluid-free blocks over solid, fluid-free ground the being could actually stand on. */
    public static boolean standable(ServerLevel level, BlockPos feet) {
        if (level.m_151570_(feet) || level.m_151570_(feet.m_7494_()) || level.m_151570_(feet.m_7495_())) {
            return false;
        }
        if (!level.m_6857_().m_61937_(feet)) {
            return false;
        }
        BlockState floor = level.m_8055_(feet.m_7495_());
        return level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                && level.m_6425_(feet).m_76178_()
                && !level.m_8055_(feet).m_204336_(BlockTags.f_13076_)
                && level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()
                && level.m_6425_(feet.m_7494_()).m_76178_()
                && !floor.m_60812_(level, feet.m_7495_()).m_83281_()
                && level.m_6425_(feet.m_7495_()).m_76178_()
                && !floor.m_60713_(Blocks.f_50450_)
                && !floor.m_60713_(Blocks.f_50128_)
                && !floor.m_204336_(BlockTags.f_13076_);
    }

    /**
     * Find a safe place near a wanted point: shift it by the offset in a
     * direction derived from the traveller and key, then settle onto
     * standable ground nearby.
     */
    public static Optional<BlockPos> arrival(ServerLevel level, BlockPos wanted, int offset,
                                             UUID traveller, long key) {
        BlockPos target = wanted;
        if (offset > 0) {
            // With an offset of 100, an angle of 0 gives a shift of (+100, 0, 0). At π/2, cos is
            // about 6e-17, which rounds to 0, so the shift is (0, 0, +100). An offset of 0 or less
            // keeps the wanted point unchanged.
            double angle = TravelRules.direction(traveller, key);
            target = wanted.m_7918_((int) Math.round(Math.cos(angle) * offset), 0,
                    (int) Math.round(Math.sin(angle) * offset));
        }
        Optional<BlockPos> near = nearestStandable(level, target);
        // The surface retry runs only when this dimension-type check is false. Otherwise an empty
        // search is returned as is.
        if (near.isEmpty() && !level.m_6042_().f_63856_()) {
            // Nothing near the target: retry from the local surface.
            BlockPos surface = new BlockPos(target.m_123341_(),
                    level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            target.m_123341_(), target.m_123343_()),
                    target.m_123343_());
            near = nearestStandable(level, surface);
        }
        return near;
    }

    /**
     * The player's home: its respawn position when it has one, else the
     * overworld's spawn.
     */
    public static BlockPos home(ServerPlayer player) {
        BlockPos bed = player.m_8961_();
        return bed != null ? bed : player.f_8924_.m_129783_().m_220360_();
    }

    /**
     * First standable spot on the surface of a column near a wanted point,
     * searching outward ring by ring.
     */
    public static Optional<BlockPos> surfaceNear(ServerLevel level, BlockPos centre, int radius) {
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    int x = centre.m_123341_() + dx;
                    int z = centre.m_123343_() + dz;
                    level.m_6325_(x >> 4, z >> 4);
                    BlockPos feet = new BlockPos(x, level.m_6924_(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
                    if (standable(level, feet)) {
                        return Optional.of(feet);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * First standable hollow on a column near a wanted point, scanning each
     * column downward from below the build top to y 34.
     */
    public static Optional<BlockPos> hollowNear(ServerLevel level, BlockPos centre, int radius) {
        // For example, a build top of 320 gives a top of 118. If top ends up below 34, no height
        // is tried and every column finds nothing.
        int top = Math.min(level.m_151558_() - 10, 118);
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    int x = centre.m_123341_() + dx;
                    int z = centre.m_123343_() + dz;
                    level.m_6325_(x >> 4, z >> 4);
                    for (int y = top; y >= 34; y--) {
                        BlockPos feet = new BlockPos(x, y, z);
                        if (standable(level, feet)) {
                            return Optional.of(feet);
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    public static Optional<BlockPos> nearestStandable(ServerLevel level, BlockPos target) {
        // Only cells whose Chebyshev distance equals r are visited, so each column is tried once,
        // nearest ring first. Ring r holds 8r columns, and ring 0 holds one. A radius of 6 covers
        // 13×13 = 169 columns.
        for (int r = 0; r <= SEARCH_RADIUS; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    // The + binds tighter than >>, so this is (x + dx) >> 4, a floor division by
                    // 16: x = -1 gives -1, not 0.
                    level.m_6325_(target.m_123341_() + dx >> 4, target.m_123343_() + dz >> 4);
                    // Alternate above and below the target: 0, +1, -1, +2, -2, ...
                    for (int step = 0; step <= SEARCH_HEIGHT * 2; step++) {
                        // At step 1 this is (2/2)·1 = +1, and at step 2 it is (3/2)·-1 = -1. Step
                        // 16 reaches -8, so each column tries 17 heights within ±SEARCH_HEIGHT.
                        int dy = (step + 1) / 2 * (step % 2 == 1 ? 1 : -1);
                        BlockPos feet = target.m_7918_(dx, dy, dz);
                        if (standable(level, feet)) {
                            return Optional.of(feet);
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Move the being through Forge's teleport event, with particles at
     * departure and arrival and a fall distance reset. Returns true when
     * the move happened, false when the event was cancelled.
     */
    public static boolean move(Entity entity, ServerLevel level, double x, double y, double z) {
        EntityTeleportEvent.TeleportCommand event = new EntityTeleportEvent.TeleportCommand(entity, x, y, z);
        // A cancelled event returns before anything happens, so there are no particles and no
        // move.
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        // Departure particles are spawned at the old position, before the entity leaves.
        if (entity.m_9236_() instanceof ServerLevel here) {
            here.m_8767_(ParticleTypes.f_123760_, entity.m_20185_(), entity.m_20186_() + 1,
                    entity.m_20189_(), 30, 0.4, 0.8, 0.4, 0.4);
        }
        if (entity.m_9236_() == level) {
            // The event's target is used rather than x, y, z, because listeners may change it.
            entity.m_6021_(event.getTargetX(), event.getTargetY(), event.getTargetZ());
        } else if (entity instanceof ServerPlayer player) {
            // Players change dimension through the player's own teleport.
            player.m_8999_(level, event.getTargetX(), event.getTargetY(), event.getTargetZ(),
                    player.m_146908_(), player.m_146909_());
        } else {
            entity.changeDimension(level, to(event.getTargetX(), event.getTargetY(), event.getTargetZ()));
        }
        // The fall distance is reset after the move, so the arrival is not counted as the end of a
        // fall.
        entity.m_183634_();
        level.m_8767_(ParticleTypes.f_123760_, event.getTargetX(), event.getTargetY() + 1,
                event.getTargetZ(), 30, 0.4, 0.8, 0.4, 0.4);
        return true;
    }

    private static ITeleporter to(double x, double y, double z) {
        return new ITeleporter() {
            @Override
            public PortalInfo getPortalInfo(Entity entity, ServerLevel destination,
                                            Function<ServerLevel, PortalInfo> defaultPortalInfo) {
                // The entity arrives at exactly the given point and keeps its own yaw and pitch.
                return new PortalInfo(new Vec3(x, y, z), Vec3.f_82478_,
                        entity.m_146908_(), entity.m_146909_());
            }
        };
    }

    /** How far to look for standing room around a wanted point. */
    public static final int SEARCH_RADIUS = 6;
    /** How far up/down from the wanted point to look per column. */
    public static final int SEARCH_HEIGHT = 8;

    private Travel() {
    }
}
