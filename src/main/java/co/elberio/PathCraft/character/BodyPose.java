package co.elberio.PathCraft.character;

import java.util.function.Predicate;

import net.minecraft.world.entity.Pose;

/**
 * Which pose a shrunk player should hold — a pure fit test, no world access.
 */
public final class BodyPose {

    private BodyPose() {}

    /**
     * @param desired the pose vanilla's state chain would pick
     * @param fitCheckSkipped the fit check is skipped (spectator, passenger) —
     *     the desired pose is kept as it is
     * @param bodyFits would {@code pose} fit the (scaled) body here
     * @return the pose to hold, or {@code null} when not even swimming fits.
     *     When the desired pose does not fit, crouching if that fits, else
     *     swimming.
     */
    public static Pose choose(Pose desired, boolean fitCheckSkipped, Predicate<Pose> bodyFits) {
        // Checked first and never skipped: if swimming does not fit, null comes back even for
        // spectators and passengers.
        if (!bodyFits.test(Pose.SWIMMING)) return null;
        if (!fitCheckSkipped && !bodyFits.test(desired)) {
            // Fallbacks in order: crouching, then swimming, already known to fit.
            return bodyFits.test(Pose.CROUCHING) ? Pose.CROUCHING : Pose.SWIMMING;
        }
        return desired;
    }
}
