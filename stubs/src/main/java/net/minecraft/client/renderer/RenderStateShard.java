// Stand-in for Minecraft 1.20.1: RenderStateShard, one piece of GPU state with its setup and clear actions.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;

public abstract class RenderStateShard {
    /** RENDERTYPE_LINES_SHADER */
    protected static final RenderStateShard f_173095_ = new Named("rendertype_lines");
    /** TRANSLUCENT_TRANSPARENCY */
    protected static final RenderStateShard f_110139_ = new Named("translucent_transparency");
    /** ITEM_ENTITY_TARGET */
    protected static final RenderStateShard f_110129_ = new Named("item_entity_target");
    /** COLOR_DEPTH_WRITE */
    protected static final RenderStateShard f_110115_ = new Named("color_depth_write");
    /** NO_CULL */
    protected static final RenderStateShard f_110110_ = new Named("no_cull");

    protected final String f_110133_;
    private final Runnable setup;
    private final Runnable clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.f_110133_ = name;
        this.setup = setup;
        this.clear = clear;
    }

    /** setupRenderState */
    public void m_110185_() {
        setup.run();
    }

    /** clearRenderState */
    public void m_110188_() {
        clear.run();
    }

    private static final class Named extends RenderStateShard {
        Named(String name) {
            // Named shards do nothing, unlike Minecraft's, which set shader, blending, depth
            // writes or culling.
            super(name, () -> { }, () -> { });
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setup, Runnable clear) {
            super(name, setup, clear);
        }
    }

    public static class LineStateShard extends RenderStateShard {
        private final OptionalDouble width;

        public LineStateShard(OptionalDouble width) {
            // Minecraft applies this width to lines; here it is only stored.
            super("line_width", () -> { }, () -> { });
            this.width = width;
        }
    }
}
