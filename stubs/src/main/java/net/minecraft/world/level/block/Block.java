// Stand-in for Minecraft 1.20.1: Block, a kind of block with its state definition and default state.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements net.minecraft.world.level.ItemLike {
    /** Every state of every block made, in creation order: the id of a state is its index. */
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        synchronized (STATE_IDS) { STATE_IDS.addAll(f_49792_.m_61056_()); }
        m_49959_(f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void m_49959_(BlockState state) { this.defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    public final BlockState defaultBlockState() { return m_49966_(); }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return m_49965_(); }
    public float m_49961_() { return properties.speedFactor; }
    public float m_155943_() { return properties.destroyTime; }
    public float m_7325_() { return properties.explosionResistance; }

    /** A shape in pixels (0-16) of the block. */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) { return m_49796_(x1, y1, z1, x2, y2, z2); }
    public static int m_49956_(BlockState state) {
        synchronized (STATE_IDS) { return state == null ? 0 : Math.max(0, STATE_IDS.indexOf(state)); }
    }
    public static int getId(BlockState state) { return m_49956_(state); }
    public static BlockState m_49803_(int id) {
        synchronized (STATE_IDS) { return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.f_50016_.m_49966_(); }
    }

    @Override public String toString() { return "Block{" + getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + "}"; }
}
