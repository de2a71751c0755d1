// Stand-in for Minecraft 1.20.1: BlockState, one block with one value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> table;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> table) {
        this.owner = owner; this.values = values; this.table = table;
    }

    public Block m_60734_() { return owner; }
    public Block getBlock() { return m_60734_(); }
    public boolean m_60713_(Block block) { return owner == block; }
    public boolean is(Block block) { return m_60713_(block); }
    /** Whether the block is in the tag (the tags the data packs define). */
    public boolean m_204336_(net.minecraft.tags.TagKey<Block> tag) {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(owner);
        return id != null && tag.contains(id);
    }
    public boolean is(net.minecraft.tags.TagKey<Block> tag) { return m_204336_(tag); }

    // ---- properties ----
    public Collection<Property<?>> m_61147_() { return values.keySet(); }
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }
    public <T extends Comparable<T>> boolean m_61138_(Property<T> property) { return values.containsKey(property); }
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.m_61709_().cast(v);
    }
    public <T extends Comparable<T>> T getValue(Property<T> property) { return m_61143_(property); }
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Comparable<?> had = values.get(property);
        if (had == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (had.equals(value)) return this;
        Map<Property<?>, Comparable<?>> want = new LinkedHashMap<>(values);
        want.put(property, value);
        BlockState out = table.get(want);
        if (out == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        return out;
    }
    /** The next allowed value of the property, wrapping round. */
    public <T extends Comparable<T>> BlockState m_61122_(Property<T> property) {
        java.util.List<T> all = java.util.List.copyOf(property.m_6908_());
        int i = all.indexOf(m_61143_(property));
        return m_61124_(property, all.get((i + 1) % all.size()));
    }

    // ---- what the block's properties say ----
    public boolean m_60795_() { return owner.properties().isAir; }
    public boolean isAir() { return m_60795_(); }
    public boolean m_247087_() { return owner.properties().replaceable; }
    public boolean m_280296_() { return !m_60795_() && !m_247087_() && owner.properties().hasCollision; }
    public boolean m_60815_() { return owner.properties().canOcclude; }
    public boolean m_60823_() { return owner.m_6724_(this); }
    /**
     * The game counts any block that implements EntityBlock, so a block that implements it without
     * extending BaseEntityBlock reports no block entity here.
     */
    public boolean m_155947_() { return owner instanceof BaseEntityBlock; }
    public int m_60791_() { return owner.properties().lightEmission.applyAsInt(this); }
    public boolean m_60834_() { return owner.properties().requiresCorrectTool; }
    public float m_60800_(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return m_60800_(level, pos); }
    /** Share of the block broken per tick by bare hands of speed 1 (vanilla's 1/hardness/30, or /100 without the right tool). */
    public float m_60625_(Player player, BlockGetter level, BlockPos pos) {
        float hardness = m_60800_(level, pos);
        if (hardness < 0) return 0.0F;
        if (hardness == 0) return 1.0F;
        return 1.0F / hardness / (m_60834_() ? 100.0F : 30.0F);
    }

    /** Water and lava blocks hold a source of their fluid; every other block none. */
    public net.minecraft.world.level.material.FluidState m_60819_() {
        if (owner == net.minecraft.world.level.block.Blocks.f_49990_) return net.minecraft.world.level.material.FluidState.WATER;
        if (owner == net.minecraft.world.level.block.Blocks.LAVA) return net.minecraft.world.level.material.FluidState.LAVA;
        return net.minecraft.world.level.material.FluidState.EMPTY;
    }
    public net.minecraft.world.level.material.FluidState getFluidState() { return m_60819_(); }

    // ---- behaviour, passed to the block ----
    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.m_5940_(this, level, pos, context); }
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.m_5939_(this, level, pos, context); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60742_(level, pos, CollisionContext.m_82749_()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return m_60812_(level, pos); }
    /** Whether the face on that side is a full face of the collision shape. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction side) { return m_60812_(level, pos).coversFace(side); }
    public boolean m_60710_(LevelReader level, BlockPos pos) { return owner.m_7898_(this, level, pos); }
    public BlockState m_60728_(Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return owner.m_7417_(this, direction, neighbour, level, pos, neighbourPos);
    }
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }
    public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) { owner.m_213898_(this, level, pos, random); }
    public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean moved) { owner.m_6810_(this, level, pos, newState, moved); }
    public void m_60696_(Level level, BlockPos pos, BlockState oldState, boolean moved) { owner.m_6807_(this, level, pos, oldState, moved); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder(owner.toString());
        if (!values.isEmpty()) {
            b.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) b.append(',');
                first = false;
                b.append(e.getKey().m_61708_()).append('=').append(e.getValue());
            }
            b.append(']');
        }
        return b.toString();
    }
}
