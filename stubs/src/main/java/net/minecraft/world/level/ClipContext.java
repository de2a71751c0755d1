// Stand-in for Minecraft 1.20.1: ClipContext, a ray cast request (from, to, which shapes, which fluids).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, net.minecraft.world.entity.Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid;
        this.collisionContext = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
    }

    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }
    public Block block() { return block; }
    public Fluid fluid() { return fluid; }
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        return switch (block) {
            // Vanilla's FALLDAMAGE_RESETTING gives a full block for blocks in the
            // fall-damage-resetting tag and an empty shape otherwise; here it uses the collision
            // shape, as COLLIDER does.
            case COLLIDER, FALLDAMAGE_RESETTING -> state.m_60742_(level, pos, collisionContext);
            case OUTLINE -> state.m_60651_(level, pos, collisionContext);
            case VISUAL -> state.m_60734_().m_5909_(state, level, pos, collisionContext);
        };
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        public boolean m_45734_(net.minecraft.world.level.material.FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.m_76170_();
                case ANY -> !state.m_76178_();
                case WATER -> state.m_76152_() == net.minecraft.world.level.material.Fluid.WATER;
            };
        }
    }
}
