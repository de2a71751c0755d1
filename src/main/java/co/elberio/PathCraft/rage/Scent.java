package co.elberio.PathCraft.rage;

import co.elberio.PathCraft.combat.Outlines;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;

/**
 * Rage scent: outlines the nearest hostile mobs within the player's scent
 * radius, through the shared outline toolkit.
 */
public final class Scent {

    /** Cap on outlined mobs per viewer. */
    public static final int MOBS = 24;

    /**
     * Key under which this class's outlines are kept apart in Outlines, so clearing it leaves
     * other sources alone.
     */
    public static final String SOURCE = "scent";

    /** Scent radius per player, while the feature is present. */
    private static final Map<UUID, Integer> RADIUS = new HashMap<>();

    /** Store the player's radius, or drop it and clear the outlines when absent. */
    public static void set(ServerPlayer player, OptionalInt radius) {
        // Outlines are cleared only when a radius was actually stored, so a player who never had
        // scent costs nothing here.
        if (radius.isPresent()) RADIUS.put(player.m_20148_(), radius.getAsInt());
        else if (RADIUS.remove(player.m_20148_()) != null) Outlines.clear(player, SOURCE);
    }

    /** Outline the nearest living enemies within the radius, closest first. */
    public static void tick(ServerPlayer player) {
        Integer radius = RADIUS.get(player.m_20148_());
        if (radius == null || !(player.m_9236_() instanceof ServerLevel level)) return;
        // The inflated box is a cube; the squared-distance test trims it to a sphere. The radius
        // is widened to double before squaring.
        List<Mob> near = new ArrayList<>(level.m_6443_(Mob.class,
                        player.m_20191_().m_82400_(radius),
                        m -> m instanceof Enemy && m.m_6084_()
                                && m.m_20280_(player) <= (double) radius * radius));
        // Closest first, so the MOBS cap keeps the nearest mobs.
        near.sort(Comparator.comparingDouble(m -> m.m_20280_(player)));
        // Math.min keeps the sublist in bounds when fewer than 24 mobs are near.
        Outlines.show(player, SOURCE, near.subList(0, Math.min(near.size(), MOBS)));
    }

    /** Whether the scent currently outlines this mob for the player. */
    public static boolean shown(ServerPlayer player, Entity mob) {
        return Outlines.shown(player, SOURCE, mob);
    }

    /**
     * Called on logout; drops the radius and passes the player to Outlines.forget as well.
     */
    public static void forget(ServerPlayer player) {
        RADIUS.remove(player.m_20148_());
        Outlines.forget(player);
    }

    /** Drop every player's radius and all outlines. */
    public static void clear() {
        RADIUS.clear();
        Outlines.clearAll();
    }

    private Scent() {}
}
