/*
 * Draws every block in the current Sense snapshot as a coloured box outline once per frame, using
 * the line render type that ignores depth. It also drops the snapshot when the player logs out.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.sense.SenseData;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the sensed blocks of the current {@link SenseView} snapshot as coloured outlines that
 * show through walls.
 */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class SenseClientEvents {

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Drawing at this single stage runs once per frame, after translucent blocks are down.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        SenseData.Snapshot snap = SenseView.current();
        // SenseView.current() also returns the empty snapshot once it is stale, so old outlines
        // vanish without further work here.
        if (snap.blocks().isEmpty()) return;
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack poses = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        VertexConsumer lines = buffers.m_6299_(SenseRenderTypes.THROUGH_WALLS);
        for (SenseData.Block b : snap.blocks()) {
            float[] rgb = Palette.sense(b.kind());
            // The box is moved into camera-relative space and grown 0.004 on every side. For a
            // block at (10,64,-3) with the camera at (10.5,65,-2), it spans (-0.504,-1.004,-1.004)
            // to (0.504,0.004,0.004).
            AABB box = new AABB(b.pos()).m_82386_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_).m_82400_(0.004);
            LevelRenderer.m_109646_(poses, lines, box, rgb[0], rgb[1], rgb[2], 1f);
        }
        // Flushes this render type's lines straight away, while the see-through state is in
        // effect.
        buffers.m_109912_(SenseRenderTypes.THROUGH_WALLS);
    }

    /** Drops the snapshot on logout so it doesn't carry over to the next world. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        SenseView.clear();
    }

    private SenseClientEvents() {}
}
