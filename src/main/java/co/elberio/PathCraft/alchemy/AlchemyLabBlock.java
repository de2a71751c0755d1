/*
 * Right-clicking this block on the server opens the menu of the AlchemyLabBlockEntity at that
 * position through NetworkHooks, which also sends the position to the client. When the block is
 * replaced by a different block, the lab's slots spill into the world before the parent removal
 * runs. A ticker is handed out only on the server and only for the lab entity type, and it
 * forwards each tick to AlchemyLabBlockEntity.serverTick, which runs the brew clock.
 */
package co.elberio.PathCraft.alchemy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The Alchemy Lab block: opens the lab's menu, drops its contents when broken
 * and ticks its brewing on the server.
 */
public final class AlchemyLabBlock extends BaseEntityBlock {

    public AlchemyLabBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283784_)
                .m_60978_(3.5F)
                .m_60999_());
    }

    @Override
    public RenderShape m_7514_(final BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(final BlockState state, final Level level, final BlockPos pos,
            final Player player, final InteractionHand hand, final BlockHitResult hit) {
        // The screen is opened only on the server. The client does nothing here but still reports
        // a result.
        if (!level.f_46443_ && player instanceof final ServerPlayer sp
                && level.m_7702_(pos) instanceof final AlchemyLabBlockEntity lab) {
            NetworkHooks.openScreen(sp, lab, pos);
        }
        // This gives success on the client and consume on the server, even when no lab entity was
        // found at the position.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(final BlockState state, final Level level, final BlockPos pos,
            final BlockState newState, final boolean moving) {
        // Items drop only when the block itself changes, not on a mere state change. They must
        // drop before the parent call, which removes the block entity.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof final AlchemyLabBlockEntity lab) {
            Containers.m_19002_(level, pos, lab.container());
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(final BlockPos pos, final BlockState state) {
        return new AlchemyLabBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(final Level level, final BlockState state,
            final BlockEntityType<T> type) {
        // The cast relies on the type comparison just before it. A null ticker on the client means
        // the brew clock never runs there.
        return level instanceof ServerLevel && type == PathCraftAlchemy.LAB_ENTITY.get()
                ? (lvl, p, st, be) -> AlchemyLabBlockEntity.serverTick(lvl, p, st,
                        (AlchemyLabBlockEntity) be)
                : null;
    }
}
