// Stand-in for Minecraft 1.20.1: SpawnerBlockEntity, a mob spawner's block entity: it keeps its spawn data
// (SpawnData, whose entity tag names what it pours out) and saves it with itself. It spawns nothing.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnerBlockEntity extends BlockEntity {
    private CompoundTag spawnData = new CompoundTag();

    public SpawnerBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.MOB_SPAWNER, pos, state); }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128425_("SpawnData", 10)) spawnData = tag.m_128469_("SpawnData").m_6426_();
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Only SpawnData is written here; the game's spawner also saves its delays, spawn count,
        // ranges and spawn potentials.
        tag.m_128365_("SpawnData", spawnData.m_6426_());
    }
}
