package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.astral.Astral;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Hang and open a linked pair of portal doors.
 *
 * <p>The near door hangs just in front of the caster; the far door hangs at the
 * given place. They age out with caster level.
 */
final class PortalDoors {

    /** Seconds of open doorway per caster level. */
    static final double SECONDS_PER_LEVEL = 6.0;

    /**
     * Hang the far door and open the near one.
     *
     * @param to     the dimension the far door hangs in
     * @param far    where the far door hangs
     * @param width  the doorway's width in blocks; how wide both doors are
     */
    static boolean open(SpellEffects.Context ctx, double secondsPerLevel,
                        ServerLevel to, Vec3 far, double width) {
        // Without a gateway there is nowhere to link to, so the spell fails before anything is
        // checked or stored.
        if (Astral.gateway() == null) {
            return false;
        }

        ServerPlayer caster = ctx.caster();
        ServerLevel level = ctx.level();

        // Hang the near door in front of the caster, facing them.
        Vec3 look = caster.getLookAngle();
        // Keep only the horizontal part of the look so the door stands upright even when the
        // caster looks up or down.
        Vec3 ahead = new Vec3(look.x, 0, look.z);

        // Looking almost straight up or down leaves almost no horizontal part, so fall back to the
        // body's yaw.
        if (ahead.lengthSqr() < 1.0E-4) {
            ahead = Vec3.directionFromRotation(0, caster.getYRot());
        }

        ahead = ahead.normalize();

        // The door's centre is 1.5 blocks ahead and 1 block up, so its two block rows sit at foot
        // and head height.
        Vec3 near = new Vec3(
            caster.getX() + ahead.x * 1.5,
            caster.getY() + 1.0,
            caster.getZ() + ahead.z * 1.5
        );

        // Checked before anything is tracked or linked, so a blocked doorway leaves no half-made
        // pair.
        if (!clear(level, near, ahead, width)) {
            return false;
        }

        // Caster level counts as at least 1. For example, 6 s per level at level 5 gives 6 × 5 ×
        // 20 = 600 ticks.
        long ticks = Math.round(secondsPerLevel * Math.max(1, ctx.casterLevel()) * 20);
        long expiresAt = level.getGameTime() + ticks;
        String id = "door:" + UUID.randomUUID();

        Astral.track(caster.server, id, expiresAt);

        // The far door faces the far way.
        Vec3 up = new Vec3(0, 1, 0);

        // The near door's normal points back at the caster and the far door's points ahead, both 2
        // blocks tall.
        Astral.link(caster.server, id,
            level, near, ahead.scale(-1), up, width, 2.0,
            to, far, ahead);

        level.playSound(null, BlockPos.containing(near), SoundEvents.ENDER_EYE_LAUNCH, SoundSource.PLAYERS, 1.0F, 0.7F);
        return true;
    }

    /**
     * Whether the doorway is open air.
     *
     * <p>Checks two block rows across the doorway's width; every block must be
     * loaded and have no collision shape.
     */
    static boolean clear(ServerLevel level, Vec3 centre, Vec3 ahead, double width) {
        // Perpendicular to the door, in the plane of the floor.
        Vec3 across = new Vec3(-ahead.z, 0, ahead.x);

        // One sample per half block of width: width 3 gives 6 samples at offsets −1.25, −0.75 …
        // 1.25. A width of zero or less gives no samples and counts as clear.
        int steps = (int) Math.ceil(width * 2);

        for (int i = 0; i < steps; i++) {
            double offset = -width / 2 + (i + 0.5) * width / steps;

            for (int y = 0; y < 2; y++) {
                BlockPos p = BlockPos.containing(
                    centre.x + across.x * offset,
                    centre.y - 1 + y + 0.5,
                    centre.z + across.z * offset
                );

                // An unloaded block counts as blocked.
                if (!level.isLoaded(p) || !level.getBlockState(p).getCollisionShape(level, p).isEmpty()) {
                    return false;
                }
            }
        }

        return true;
    }

    private PortalDoors() {
    }
}
