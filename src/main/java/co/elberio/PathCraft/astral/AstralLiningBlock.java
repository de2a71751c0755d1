/*
 * A lining block that tracks, for each face, whether the neighbour on that side passes the
 * neighbour state's face test and is not itself lining. at computes all six flags for a position,
 * while the neighbour-update override refreshes only the side that changed; side maps a Direction
 * to its flag. The shape and lighting overrides ignore the flags and return constants.
 */
package co.elberio.PathCraft.astral;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class AstralLiningBlock extends Block {
    public static final BooleanProperty NORTH = BooleanProperty.m_61465_("north");
    public static final BooleanProperty EAST = BooleanProperty.m_61465_("east");
    public static final BooleanProperty SOUTH = BooleanProperty.m_61465_("south");
    public static final BooleanProperty WEST = BooleanProperty.m_61465_("west");
    public static final BooleanProperty UP = BooleanProperty.m_61465_("up");
    public static final BooleanProperty DOWN = BooleanProperty.m_61465_("down");

    public AstralLiningBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every flag starts false, so the default state reports no lined side until at or a
        // neighbour update sets them.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(NORTH, false)
                .m_61124_(EAST, false)
                .m_61124_(SOUTH, false)
                .m_61124_(WEST, false)
                .m_61124_(UP, false)
                .m_61124_(DOWN, false));
    }

    public static BooleanProperty side(Direction direction) {
        // The switch covers all six directions, so it needs no default; each direction maps to the
        // property of the same name.
        return switch (direction) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }

    private boolean lined(BlockState neighbour, BlockGetter level, BlockPos neighbourPos, Direction direction) {
        // Adjacent lining blocks never count, so a run of lining flags only faces that touch other
        // blocks. The face tested is the opposite of direction, the neighbour's side facing back
        // at this block: for EAST it checks the neighbour's WEST face.
        return !neighbour.m_60713_(this) && neighbour.m_60783_(level, neighbourPos, direction.m_122424_());
    }

    public BlockState at(LevelReader level, BlockPos pos) {
        // Starts from the default state and sets each side from the live neighbour, so the result
        // does not depend on what currently sits at pos.
        BlockState state = m_49966_();
        for (Direction direction : Direction.values()) {
            BlockPos next = pos.m_121945_(direction);
            state = state.m_61124_(side(direction), lined(level.m_8055_(next), level, next, direction));
        }
        return state;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour,
                              LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only the side facing the changed neighbour is recomputed; the other five flags carry
        // over from the incoming state.
        return state.m_61124_(side(direction), lined(neighbour, level, neighbourPos, direction));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }
}
