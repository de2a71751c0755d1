/*
 * A block that opens the forge's screen when used and hands the forge's container to
 * Containers.m_19002_ when replaced by another block. It creates an ArcaneForgeBlockEntity for its
 * position, and gives the level a ticker that calls that entity's serverTick only in a server
 * level.
 */
package co.elberio.PathCraft.forge;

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

/** Use it and it opens. What it does inside is {@link ForgeLogic}. */
public final class ArcaneForgeBlock extends BaseEntityBlock {

	public ArcaneForgeBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283889_)
				.m_60913_(5.0f, 1200.0f).m_60999_()
				.m_60953_(state -> 6));
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
			InteractionHand hand, BlockHitResult hit) {
		// Opens only when the flag f_46443_ is false, the player is a ServerPlayer and the block
		// entity at pos really is a forge; the forge itself is the MenuProvider passed to
		// NetworkHooks.
		if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
				&& level.m_7702_(pos) instanceof ArcaneForgeBlockEntity forge) {
			NetworkHooks.openScreen(serverPlayer, forge, pos);
		}
		// Derived from the same flag, not from whether a screen was opened, so the result is the
		// same even when the forge lookup fails.
		return InteractionResult.m_19078_(level.f_46443_);
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
		// Skipped when the new state is of the same block, so the contents stay put.
		if (!state.m_60713_(newState.m_60734_())) {
			if (level.m_7702_(pos) instanceof ArcaneForgeBlockEntity forge) {
				Containers.m_19002_(level, pos, forge.container());
			}
		}
		super.m_6810_(state, level, pos, newState, moved);
	}

	@Nullable
	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new ArcaneForgeBlockEntity(pos, state);
	}

	/** Ticks on the server only. */
	@Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
			BlockEntityType<T> type) {
		// The type check is what lets the lambda cast to ArcaneForgeBlockEntity; any other level
		// or type gets no ticker.
		return level instanceof ServerLevel && type == PathCraftForge.FORGE_ENTITY.get()
				? (lvl, pos, st, be) -> ArcaneForgeBlockEntity.serverTick(lvl, pos, st, (ArcaneForgeBlockEntity) be)
				: null;
	}
}
