/*
 * Defines a block that is drawn as nothing and is solid to only one entity. Its collision and
 * outline shapes ask the block entity at the position for its owner UUID and compare it with the
 * entity in the collision context, so the owner stands on it while everyone else passes through.
 * It creates a StandingBlockEntity for every placed state, and that entity holds the owner.
 */
package co.elberio.PathCraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The invisible standing block: unbreakable (destroy time -1, huge explosion resistance), no loot,
 * render shape {@code INVISIBLE}, and a solid shape only for the entity that owns it.
 */
public final class StandingBlock extends BaseEntityBlock {

    public StandingBlock() {
        // Destroy time -1 makes it unbreakable by mining, and PushReaction.DESTROY makes pistons
        // break it rather than move it.
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_()
                .m_60955_()
                .m_60960_((state, level, pos) -> false)
                .m_60971_((state, level, pos) -> false)
                .m_278166_(PushReaction.DESTROY)
                .m_280170_());
    }

    @Override
    public RenderShape m_7514_(final BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /**
     * False when the context carries no entity, when the block entity is missing or of another
     * type, or when its owner differs or is null, since equals on the entity's UUID is never true
     * for null.
     */
    private static boolean owns(final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        final Entity entity = context instanceof EntityCollisionContext ec ? ec.m_193113_() : null;
        return entity != null
                && level.m_7702_(pos) instanceof StandingBlockEntity standing
                && entity.m_20148_().equals(standing.owner());
    }

    @Override
    public VoxelShape m_5939_(final BlockState state, final BlockGetter level, final BlockPos pos,
                              final CollisionContext context) {
        // A full cube for the owner, empty for anyone else, so only the owner collides.
        return owns(level, pos, context) ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_5940_(final BlockState state, final BlockGetter level,
                              final BlockPos pos, final CollisionContext context) {
        return owns(level, pos, context) ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    /**
     * Always empty, whoever asks, unlike the two owner-dependent shapes above.
     */
    @Override
    public VoxelShape m_5909_(final BlockState state, final BlockGetter level, final BlockPos pos,
                              final CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public float m_7749_(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return 1.0F;
    }

    @Override
    public boolean m_7420_(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return true;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(final BlockPos pos, final BlockState state) {
        return new StandingBlockEntity(pos, state);
    }
}
