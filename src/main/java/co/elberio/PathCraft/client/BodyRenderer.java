/*
 * Two client render handlers read the body-scale attribute of the player being drawn, and both act
 * only when it is below 1. onRender scales the pose stack by that value on all three axes before
 * the player is drawn. onRenderLiving sets the crouching model flag for a player in the crouching
 * pose whose renderer uses a PlayerModel.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.attribute.PathCraftAttributes;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Body size: a player with a body scale below 1 is rendered scaled down, and
 * in the crouching model pose while crouching.
 */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class BodyRenderer {
    private BodyRenderer() {}

    @SubscribeEvent
    public static void onRender(RenderPlayerEvent.Pre event) {
        AttributeInstance body = event.getEntity().m_21051_(PathCraftAttributes.BODY_SCALE.get());
        // The negated comparison also returns when the value is NaN, so only real values below 1
        // scale.
        if (body == null || !(body.m_22135_() < 1.0)) {
            return;
        }
        float scale = (float) body.m_22135_();
        // A scale of 0.5 draws the player at half size on every axis.
        event.getPoseStack().m_85841_(scale, scale, scale);
    }

    /** A crouching player with a scaled-down body gets the crouching model pose. */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        // Returns unless the entity is a client player in the crouching pose and the renderer's
        // model is a PlayerModel.
        if (!(event.getEntity() instanceof AbstractClientPlayer player)
                || player.m_20089_() != Pose.CROUCHING
                || !(event.getRenderer().m_7200_() instanceof PlayerModel<?> model)) {
            return;
        }
        AttributeInstance body = player.m_21051_(PathCraftAttributes.BODY_SCALE.get());
        if (body != null && body.m_22135_() < 1.0) {
            model.f_102817_ = true;
        }
    }
}
