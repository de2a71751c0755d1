package co.elberio.PathCraft.cooking;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A feast on the ground. Every player who uses it takes one portion and gets
 * what its kind gives (see {@link Feasts}); when the last portion goes, the
 * block goes with it. It needs a sturdy block beneath it.
 */
public final class FeastBlock extends Block {

    /** What a feast gives. */
    public enum Kind implements StringRepresentable {
        /** Haste for a while. */
        HASTE,
        /** Resistance for a while. */
        RESISTANCE,
        /** No effect: fills hunger and saturation. */
        SATURATION;

        /**
         * Locale.ROOT keeps the name the same on every system: HASTE becomes "haste", which also
         * builds the tooltip key in FeastItem.
         */
        public String m_7912_() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<Kind> KIND = EnumProperty.m_61587_("kind", Kind.class);
    /**
     * One to four portions; SHAPES needs exactly one entry for each value.
     */
    public static final IntegerProperty PORTIONS = IntegerProperty.m_61631_("portions", 1, 4);

    /** The dish was made with Gourmet Cooking: its effects last twice as long. */
    public static final BooleanProperty GOURMET = BooleanProperty.m_61465_("gourmet");

    /**
     * Indexed by portions - 1: each portion adds 2 pixels of height, so 4 portions stand 8 of 16
     * high and 1 portion stands 2.
     */
    private static final VoxelShape[] SHAPES = {
            Block.m_49796_(1, 0, 1, 15, 2, 15),
            Block.m_49796_(1, 0, 1, 15, 4, 15),
            Block.m_49796_(1, 0, 1, 15, 6, 15),
            Block.m_49796_(1, 0, 1, 15, 8, 15)
    };

    public FeastBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283825_)
                .m_60978_(0.5F)
                .m_60918_(SoundType.f_56736_)
                .m_60955_());
        // The default state is a full saturation feast, not gourmet; FeastItem sets all three
        // properties on placement.
        m_49959_(this.f_49792_.m_61090_()
                .m_61124_(KIND, Kind.SATURATION)
                .m_61124_(PORTIONS, 4)
                .m_61124_(GOURMET, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property used in the default state must be listed here.
        builder.m_61104_(KIND, PORTIONS, GOURMET);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.m_61143_(PORTIONS) - 1];
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Looks only at the block directly below.
        return level.m_8055_(pos.m_7495_()).m_280296_();
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour,
            LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only a change from below is checked; once unsupported the feast is replaced by the
        // default state of another block and so is gone.
        return direction == Direction.DOWN && !m_7898_(state, level, pos)
                ? Blocks.f_50016_.m_49966_()
                : state;
    }

    /** Gives the player the feast and takes a portion; if the player gets nothing, no portion is taken. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // When level.f_46443_ is set, answers SUCCESS with no feast given and no portion taken;
        // the giving happens only where it is not set.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!Feasts.give(player, state.m_61143_(KIND), state.m_61143_(GOURMET))) {
            // Still CONSUME, but the portions stay as they were.
            return InteractionResult.CONSUME;
        }
        level.m_5594_(null, pos, SoundEvents.f_11912_, SoundSource.PLAYERS, 0.8F, 1.0F);
        level.m_142346_(player, GameEvent.f_157806_, pos);
        int portions = state.m_61143_(PORTIONS);
        // With 2 portions this leaves 1; with 1 the block is removed instead of going to 0, which
        // PORTIONS cannot hold.
        if (portions > 1) {
            level.m_7731_(pos, state.m_61124_(PORTIONS, portions - 1), 3);
        } else {
            // The last portion removes the feast.
            level.m_7471_(pos, false);
        }
        return InteractionResult.CONSUME;
    }
}
