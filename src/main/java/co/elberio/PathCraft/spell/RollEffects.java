package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.model.FeatureSpec;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Implementation for the roll spell effect. */
final class RollEffects {

    /**
     * Lunge forward and start the roll's cooldown.
     *
     * @return true if the roll fired; false on cooldown, while fall flying or
     *         while riding.
     */
    static boolean apply(SpellEffects.Context ctx, FeatureSpec effect) {
        ServerPlayer player = ctx.caster();
        long now = ctx.level().getGameTime();
        CompoundTag data = player.getPersistentData();

        // A missing key reads as 0, so a first roll is never on cooldown.
        if (now < data.getLong("pathcraft:roll_ready") || player.isFallFlying() || player.isPassenger()) {
            return false;
        }

        Vec3 look = player.getLookAngle();
        Vec3 dir = new Vec3(look.x, 0, look.z);
        // Looking straight up or down falls back to the body's yaw.
        dir = dir.lengthSqr() < 1.0E-4
            ? Vec3.directionFromRotation(0, player.getYRot()).multiply(1, 0, 1)
            : dir.normalize();
        double strength = effect.number("strength", 0.9);

        // Horizontal push along the facing; a small hop when starting on the ground.
        player.setDeltaMovement(
            dir.x * strength,
            player.onGround() ? 0.15D : player.getDeltaMovement().y,
            dir.z * strength
        );
        // Sends the new velocity to the client, which moves the player itself.
        player.hurtMarked = true;

        // Clear any fall taken before the lunge.
        player.fallDistance = 0;

        // With the defaults, the roll lasts 0.5 s (10 ticks) and the cooldown is 8 s (160 ticks).
        data.putLong("pathcraft:roll_until", now + Math.round(effect.number("seconds", 0.5) * 20));
        data.putLong("pathcraft:roll_ready", now + Math.round(effect.number("cooldown_seconds", 8.0) * 20));

        ctx.level().sendParticles(
                ParticleTypes.CLOUD,
                player.getX(),
                player.getY() + 0.1,
                player.getZ(),
                8,
                0.3,
                0.05,
                0.3,
                0.02
        );

        return true;
    }

    private RollEffects() {
    }
}
