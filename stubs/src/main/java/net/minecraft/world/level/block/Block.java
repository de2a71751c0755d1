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
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    /** "block.<namespace>.<path>" from the block's registry id. */
    public String m_7705_() {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }
    public net.minecraft.network.chat.MutableComponent m_49954_() { return net.minecraft.network.chat.Component.m_237115_(m_7705_()); }
    public net.minecraft.network.chat.MutableComponent getName() { return m_49954_(); }
    public float m_49961_() { return properties.speedFactor; }

    /** What pick-block gives: the block's own item. */
    public net.minecraft.world.item.ItemStack m_7397_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, BlockState state) {
        return new net.minecraft.world.item.ItemStack(this);
    }
    /** Drops the stack as an item entity at the middle of the block (not on the client, nor with doTileDrops off). */
    public static void m_49840_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.item.ItemStack stack) {
        if (level.f_46443_ || stack.m_41619_() || !level.m_46469_().m_46207_(net.minecraft.world.level.GameRules.RULE_DOBLOCKDROPS)) return;
        double x = pos.getX() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5;
        net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(level, x, y, z, stack);
        drop.m_32010_(10);
        level.m_7967_(drop);
    }
    /** Vanilla's default block loot: the block drops its own item, unless it has no loot table. */
    public static void m_49881_(BlockState state, net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.entity.BlockEntity blockEntity, net.minecraft.world.entity.Entity breaker,
            net.minecraft.world.item.ItemStack tool) {
        // Drops the block's own item without rolling any loot table, so tool, enchantments,
        // breaker and block entity are ignored; vanilla builds the drops from the block's loot
        // table.
        if (!(level instanceof net.minecraft.world.level.Level l) || state.m_60734_().properties().noLootTable) return;
        net.minecraft.world.item.Item item = state.m_60734_().m_5456_();
        if (item != net.minecraft.world.item.Items.f_41852_) m_49840_(l, pos, new net.minecraft.world.item.ItemStack(item));
    }

    /** A shape in pixels (0-16) of the block. */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) { return m_49796_(x1, y1, z1, x2, y2, z2); }
    public static int m_49956_(BlockState state) {
        // Ids follow the order in which Block instances were constructed, whether registered or
        // not, so they need not match vanilla's registry-ordered state ids.
        synchronized (STATE_IDS) { return state == null ? 0 : Math.max(0, STATE_IDS.indexOf(state)); }
    }
    public static int getId(BlockState state) { return m_49956_(state); }

    @Override public String toString() {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this);
        return "Block{" + (id != null ? id : getClass().getSimpleName()) + "}";
    }
    /** asItem: the block's item (air when it has none). */
    public net.minecraft.world.item.Item m_5456_() { return net.minecraft.world.item.Item.m_41439_(this); }
}
