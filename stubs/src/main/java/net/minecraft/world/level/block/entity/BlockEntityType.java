// Stand-in for Minecraft 1.20.1: BlockEntityType, makes one kind of block entity for the blocks it is valid for.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = vanilla("chest", ChestBlockEntity::new, Blocks.CHEST);
    public static final BlockEntityType<BrewingStandBlockEntity> BREWING_STAND = vanilla("brewing_stand", BrewingStandBlockEntity::new, Blocks.BREWING_STAND);
    public static final BlockEntityType<CampfireBlockEntity> CAMPFIRE = vanilla("campfire", CampfireBlockEntity::new, Blocks.f_50683_, Blocks.f_50684_);
    public static final BlockEntityType<SpawnerBlockEntity> MOB_SPAWNER = vanilla("mob_spawner", SpawnerBlockEntity::new, Blocks.f_50085_);
    public static final BlockEntityType<BellBlockEntity> BELL = vanilla("bell", BellBlockEntity::new, Blocks.BELL);
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    private static <T extends BlockEntity> BlockEntityType<T> vanilla(String id, BlockEntitySupplier<T> factory, Block... blocks) {
        // Vanilla types are registered in the game's built-in registry, but here they go into
        // Forge's block entity registry when the class loads.
        BlockEntityType<T> type = new BlockEntityType<>(factory, Set.of(blocks), null);
        net.minecraftforge.registries.ForgeRegistries.BLOCK_ENTITY_TYPES.register(new net.minecraft.resources.ResourceLocation("minecraft", id), type);
        return type;
    }

    /**
     * The data type argument is ignored here, whereas vanilla keeps it for data fixing.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Object dataType) {
        this.factory = factory; this.validBlocks = Set.copyOf(validBlocks);
    }

    public T m_155264_(BlockPos pos, BlockState state) { return factory.m_155267_(pos, state); }
    public T create(BlockPos pos, BlockState state) { return m_155264_(pos, state); }
    public boolean m_155262_(BlockState state) { return validBlocks.contains(state.m_60734_()); }
    public boolean isValid(BlockState state) { return m_155262_(state); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory; this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory, Set.of(blocks));
        }
        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) { return m_155273_(factory, blocks); }

        public BlockEntityType<T> m_58966_(Object dataType) { return new BlockEntityType<>(factory, validBlocks, dataType); }
        public BlockEntityType<T> build(Object dataType) { return m_58966_(dataType); }
    }
}
