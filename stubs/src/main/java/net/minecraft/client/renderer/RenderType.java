// Stand-in for Minecraft 1.20.1: RenderType, a named set of render state shards.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<ResourceLocation, RenderType> EMISSIVE = new HashMap<>();

    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean crumbling, boolean sorted, Runnable setup, Runnable clear) {
        // Format, mode, buffer size, crumbling and sorting are dropped here; Minecraft keeps them
        // for the buffer.
        super(name, setup, clear);
    }

    /** create */
    protected static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode,
            int bufferSize, boolean crumbling, boolean sorted, CompositeState state) {
        return new Composite(name, format, mode, bufferSize, crumbling, sorted, state);
    }

    /** entityTranslucentEmissive */
    public static RenderType m_234338_(ResourceLocation texture) {
        // Built with no shards, unlike Minecraft's, which sets the emissive shader, texture,
        // translucency and no culling.
        return EMISSIVE.computeIfAbsent(texture, t -> m_173215_("entity_translucent_emissive",
                DefaultVertexFormat.f_166851_, VertexFormat.Mode.QUADS, 256, true, true,
                CompositeState.m_110628_().m_110691_(false)));
    }

    private static final class Composite extends RenderType {
        Composite(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling,
                boolean sorted, CompositeState state) {
            super(name, format, mode, bufferSize, crumbling, sorted,
                    () -> state.shards.forEach(RenderStateShard::m_110185_),
                    () -> state.shards.forEach(RenderStateShard::m_110188_));
        }
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        public static Builder m_110628_() {
            return new Builder();
        }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private Builder add(RenderStateShard shard) {
                // Appends, so setting one kind twice keeps both; Minecraft's builder keeps only
                // the last.
                shards.add(shard);
                return this;
            }

            public Builder m_173292_(RenderStateShard shader) {
                return add(shader);
            }

            public Builder m_110673_(RenderStateShard line) {
                return add(line);
            }

            public Builder m_110669_(RenderStateShard layering) {
                return add(layering);
            }

            public Builder m_110685_(RenderStateShard transparency) {
                return add(transparency);
            }

            public Builder m_110675_(RenderStateShard output) {
                return add(output);
            }

            public Builder m_110687_(RenderStateShard writeMask) {
                return add(writeMask);
            }

            public Builder m_110661_(RenderStateShard cull) {
                return add(cull);
            }

            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(List.copyOf(shards));
            }
        }
    }
}
