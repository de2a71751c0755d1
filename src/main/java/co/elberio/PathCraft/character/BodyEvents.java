package co.elberio.PathCraft.character;

import co.elberio.PathCraft.attribute.PathCraftAttributes;
import co.elberio.PathCraft.rules.BodyScale;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies the hitbox scale attribute to players: their dimensions, eye height
 * and, while shrunk, the pose they hold.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class BodyEvents {

    /** Last seen hitbox scale per player, tracked separately for each side. */
    private static final Map<Player, Double> CLIENT_SIZED_AT = new WeakHashMap<>();
    /**
     * Weak keys let a player's entry go once nothing else holds the player object.
     */
    private static final Map<Player, Double> SERVER_SIZED_AT = new WeakHashMap<>();

    /** Runs on both sides: refreshes the dimensions when the hitbox scale
     * changed, and picks a fitting pose while the player is shrunk. */
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        AttributeInstance sizeAttr = event.player.m_21051_(PathCraftAttributes.HITBOX_SCALE.get());
        double shrunk = sizeAttr == null ? 1.0 : sizeAttr.m_22135_();
        var sizedAt = event.player.m_9236_().f_46443_ ? CLIENT_SIZED_AT : SERVER_SIZED_AT;
        // A player not seen before counts as 1.0, so first sight at normal size triggers no
        // refresh.
        Double wasSized = sizedAt.put(event.player, shrunk);
        double previously = wasSized == null ? 1.0 : wasSized;
        if (shrunk != previously) {
            // Refreshes only when the scale changed; the recomputed size goes through onSize,
            // which applies the scale.
            event.player.m_6210_();
        }
        // the pose choice only runs while the hitbox is shrunk
        if (shrunk < 1.0) {
            choosePose(event.player, shrunk);
        }
    }

    /**
     * Picks the pose vanilla would want, then lets {@link BodyPose} replace it
     * when the scaled body would not fit there.
     */
    private static void choosePose(Player player, double scale) {
        Pose desired;
        if (player.m_21255_()) desired = Pose.FALL_FLYING;
        else if (player.m_5803_()) desired = Pose.SLEEPING;
        else if (player.m_6069_()) desired = Pose.SWIMMING;
        else if (player.m_21209_()) desired = Pose.SPIN_ATTACK;
        else if (player.m_6144_() && !player.m_150110_().f_35935_) desired = Pose.CROUCHING;
        else desired = Pose.STANDING;
        // a pose fits when the scaled box at the player's position collides with nothing
        Predicate<Pose> fits = pose -> {
            EntityDimensions at = player.m_6972_(pose);
            BodyScale.Size size = BodyScale.scale(
                new BodyScale.Size(at.f_20377_, at.f_20378_, 0), scale);
            AABB box =
                EntityDimensions.m_20395_((float) size.width(), (float) size.height())
                    .m_20393_(player.m_20182_());
            return player.m_9236_().m_45756_(player, box.m_82406_(1.0e-7D));
        };
        Pose chosen = BodyPose.choose(
            desired, player.m_5833_() || player.m_20159_(), fits);
        // A null choice (not even swimming fits) leaves the current pose.
        if (chosen != null && chosen != player.m_20089_()) {
            player.m_20124_(chosen);
        }
    }

    /**
     * Scales a shrunk player's dimensions and eye height by the hitbox scale.
     * Scales of 1.0 or more leave the size untouched.
     */
    @SubscribeEvent
    public static void onSize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof Player player) || player.m_21204_() == null) return;
        AttributeInstance hitbox = player.m_21051_(PathCraftAttributes.HITBOX_SCALE.get());
        double scale = hitbox == null ? 1.0 : hitbox.m_22135_();
        // Only shrinking is applied; scales above 1.0 leave the size as vanilla computed it.
        if (scale >= 1.0) return;
        EntityDimensions old = event.getNewSize();
        BodyScale.Size size = BodyScale.scale(
            new BodyScale.Size(old.f_20377_, old.f_20378_, event.getNewEyeHeight()), scale);
        event.setNewSize(EntityDimensions.m_20395_((float) size.width(), (float) size.height()), false);
        event.setNewEyeHeight((float) size.eyeHeight());
    }

    private BodyEvents() {}
}
