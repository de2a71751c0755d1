// Stand-in for Minecraft 1.20.1: CropBlock, a farmland crop aging 0 to 7.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block implements BonemealableBlock {
    public static final IntegerProperty f_52244_ = BlockStateProperties.AGE_7;

    private final String seedId;

    /** A crop that gives back the named item (e.g. "wheat_seeds", "carrot") as its seed. */
    public CropBlock(BlockBehaviour.Properties properties, String seedId) { super(properties.m_60977_()); this.seedId = seedId; }
    public CropBlock(BlockBehaviour.Properties properties) { this(properties, "wheat_seeds"); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(m_7959_()); }
    protected IntegerProperty m_7959_() { return f_52244_; }
    public int m_7419_() { return 7; }
    public int m_52305_(BlockState state) { return state.m_61143_(m_7959_()); }
    public BlockState m_52289_(int age) { return m_49966_().m_61124_(m_7959_(), age); }
    public boolean m_52307_(BlockState state) { return m_52305_(state) >= m_7419_(); }
    /** The crop's seed item. */
    protected net.minecraft.world.level.ItemLike m_6404_() {
        // The seed is looked up by name in the item registry, with a fallback when the name is
        // unknown, whereas vanilla has each crop subclass name its seed item directly.
        net.minecraft.world.item.Item seed = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(
                new net.minecraft.resources.ResourceLocation("minecraft", seedId));
        return seed != null ? seed : net.minecraft.world.item.Items.f_41852_;
    }
    @Override public net.minecraft.world.item.ItemStack m_7397_(net.minecraft.world.level.BlockGetter level, BlockPos pos, BlockState state) {
        return new net.minecraft.world.item.ItemStack(m_6404_());
    }
    @Override public boolean m_6724_(BlockState state) { return !m_52307_(state); }

    /** Vanilla's chance on plain farmland: one in 26 per random tick, in light of 9 or more. */
    @Override public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = m_52305_(state);
        // The odds here are always one in 26, while vanilla works them out from the farmland's
        // moisture and the crops around it.
        if (age < m_7419_() && level.m_46803_(pos.m_7494_()) >= 9 && random.m_188503_(26) == 0)
            level.m_7731_(pos, m_52289_(age + 1), 2);
    }
    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return !m_52307_(state); }
    @Override public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }
    /** Bone meal adds 2 to 5 stages. */
    @Override public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        int age = Math.min(m_7419_(), m_52305_(state) + 2 + random.m_188503_(4));
        level.m_7731_(pos, m_52289_(age), 2);
    }
}
