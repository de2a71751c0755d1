package co.elberio.PathCraft.spell;

import net.minecraft.world.entity.LivingEntity;

/**
 * Timed markers, each stored as the game time it runs out in the entity's
 * persistent data.
 */
public final class Markers {
    static String key(String marker) { return "pathcraft:" + marker + "_until"; }

    /** Whether the marker's end time is still in the future. */
    public static boolean active(LivingEntity entity, String marker) {
        long until = entity.getPersistentData().m_128454_(key(marker));
        return until > entity.m_9236_().m_46467_();
    }

    private Markers() {}
}
