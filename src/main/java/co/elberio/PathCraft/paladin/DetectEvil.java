package co.elberio.PathCraft.paladin;

import co.elberio.PathCraft.combat.Outlines;

import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Detect Evil: an ongoing sense that outlines the nearest evil mobs around a player, for that
 *  player alone, while it is up. */
public final class DetectEvil {

    public static final String SOURCE = "detect_evil";
    public static final String KEY = "detect_evil";
    public static final int MOBS = 24;

    /**
     * Player uuid → sense radius. A present entry means the sense is up.
     */
    private static final java.util.Map<UUID, Integer> RADIUS = new java.util.HashMap<>();

    private DetectEvil() {}

    /** Begin the sense with the given radius, or end it (and its outlines) when none is given. */
    public static void set(ServerPlayer player, OptionalInt radius) {
        // Outlines are cleared only if the sense was actually up.
        if (radius.isPresent()) RADIUS.put(player.m_20148_(), radius.getAsInt());
        else if (RADIUS.remove(player.m_20148_()) != null) Outlines.clear(player, KEY);
    }

    /** Per-tick refresh: outline the closest living evil mobs within the radius. */
    public static void tick(ServerPlayer player) {
        Integer radius = RADIUS.get(player.m_20148_());
        if (radius == null || !(player.m_9236_() instanceof ServerLevel level)) return;
        // Box first, then the true sphere: radius 16 keeps mobs within a squared distance of 256.
        java.util.List<net.minecraft.world.entity.Mob> near = new java.util.ArrayList<>(level.m_6443_(
                net.minecraft.world.entity.Mob.class, player.m_20191_().m_82400_(radius),
                m -> m.m_6084_() && m.m_20280_(player) <= radius * radius && Evil.is(m)));
        // Nearest first, so the MOBS cap keeps the closest 24.
        near.sort(java.util.Comparator.comparingDouble(m -> m.m_20280_(player)));
        Outlines.show(player, KEY, near.subList(0, Math.min(near.size(), MOBS)));
    }

    /** Drops the player's sense and outlines. */
    public static void forget(ServerPlayer player) {
        // Outlines.forget drops all of the player's outlines, not only those under KEY.
        RADIUS.remove(player.m_20148_());
        Outlines.forget(player);
    }

    public static void clear() { RADIUS.clear(); }
}
