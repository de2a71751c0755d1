/*
 * Draws a spell bolt as one square quad that faces the camera. The quad is lifted to half the
 * entity's height and scaled by the bolt's current size. Its colour comes from the bolt's tint,
 * and its light is fixed at full brightness, whatever light is passed in.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.entity.SpellBoltEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders a spell bolt as a single tinted, full-bright quad that faces the camera.
 */
public final class SpellBoltRenderer extends EntityRenderer<SpellBoltEntity> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("pathcraft", "textures/entity/spell_bolt.png");
    /**
     * Packed full block and sky light, so the quad looks the same in darkness. The packedLight
     * argument is not used for the quad.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public SpellBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(SpellBoltEntity bolt, float yaw, float partialTick, PoseStack poses,
                        MultiBufferSource buffers, int packedLight) {
        // The push here and the pop at the end keep these transforms from leaking into the super
        // call and other renderers.
        poses.m_85836_();
        float growing = bolt.size();
        poses.m_85837_(0, bolt.m_20206_() / 2.0, 0);
        // The quad is 1 unit wide, so a size of 0.5 draws a half-block square.
        poses.m_85841_(growing, growing, growing);
        poses.m_252781_(this.f_114476_.m_253208_());   // always faces the screen
        // An extra half turn after the camera rotation, so the quad's front side faces the viewer.
        poses.m_252781_(Axis.f_252436_.m_252977_(180));
        PoseStack.Pose pose = poses.m_85850_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_234338_(TEXTURE));
        int c = bolt.tint();
        // The tint is read as 0xRRGGBB; for example, 0x33CCFF gives r 51, g 204, b 255. Any higher
        // byte is ignored, and alpha is always 255.
        int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
        // Corners go round the square in order, with v = 1 at the bottom so the texture stands
        // upright.
        vertex(vc, pose.m_252922_(), pose.m_252943_(), -0.5f, -0.5f, 0, 1, r, g, b);
        vertex(vc, pose.m_252922_(), pose.m_252943_(), 0.5f, -0.5f, 1, 1, r, g, b);
        vertex(vc, pose.m_252922_(), pose.m_252943_(), 0.5f, 0.5f, 1, 0, r, g, b);
        vertex(vc, pose.m_252922_(), pose.m_252943_(), -0.5f, 0.5f, 0, 0, r, g, b);
        poses.m_85849_();
        super.m_7392_(bolt, yaw, partialTick, poses, buffers, packedLight);
    }

    private static void vertex(VertexConsumer vc, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float u, float v, int r, int g, int b) {
        // Each vertex gets no overlay, full-bright light and a fixed up-facing normal passed
        // through the pose's normal matrix.
        vc.m_252986_(matrix, x, y, 0).m_6122_(r, g, b, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
                .m_252939_(normal, 0, 1, 0).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(SpellBoltEntity bolt) {
        return TEXTURE;
    }
}
