/*
 * Declares one line render type whose setup turns the depth test off and whose clear turns it back
 * on. Lines drawn with it therefore stay visible behind blocks.
 */
package co.elberio.PathCraft.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/**
 * A line {@code RenderType} drawn with depth testing disabled, so the outlines show through blocks.
 */
final class SenseRenderTypes extends RenderType {

    /**
     * Lines are 2.5 wide. The layering shard disables depth testing only while this type draws and
     * restores it afterwards, so later rendering is unaffected.
     */
    static final RenderType THROUGH_WALLS = m_173215_("pathcraft_sense_lines", DefaultVertexFormat.f_166851_,
            VertexFormat.Mode.LINES, 256, false, false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173095_)
                    .m_110673_(new RenderStateShard.LineStateShard(OptionalDouble.of(2.5)))
                    .m_110669_(new RenderStateShard.LayeringStateShard("pathcraft_see_through",
                            RenderSystem::disableDepthTest,
                            RenderSystem::enableDepthTest))
                    .m_110685_(f_110139_)
                    .m_110675_(f_110129_)
                    .m_110687_(f_110115_)
                    .m_110661_(f_110110_)
                    .m_110691_(false));

    /**
     * Never called. Subclassing RenderType is what gives this class access to its protected
     * factory and state fields.
     */
    private SenseRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode,
                             int size, boolean crumbling, boolean sorted, Runnable setup, Runnable clear) {
        super(name, format, mode, size, crumbling, sorted, setup, clear);
    }
}
