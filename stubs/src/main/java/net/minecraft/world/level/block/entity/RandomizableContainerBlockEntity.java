// Stand-in for Minecraft 1.20.1: RandomizableContainerBlockEntity, a container that may still hold an unrolled loot table.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    protected ResourceLocation f_59605_;
    protected long f_59606_;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public void m_59626_(ResourceLocation table, long seed) { this.f_59605_ = table; this.f_59606_ = seed; }

    /** Rolls the pending loot table into the slots (once; the table is then cleared), as opening does. */
    public void m_59640_(net.minecraft.world.entity.player.Player player) {
        // Unlike the game, rolling a table here fires no generate-loot advancement trigger for the
        // player.
        if (f_59605_ == null || !(f_58857_ instanceof net.minecraft.server.level.ServerLevel level)) return;
        net.minecraft.world.level.storage.loot.LootTable table = level.m_7654_().m_278653_().m_278676_(f_59605_);
        f_59605_ = null;
        net.minecraft.world.level.storage.loot.LootParams.Builder params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81460_, net.minecraft.world.phys.Vec3.m_82512_(f_58858_));
        if (player != null) params.m_287239_(player.m_36336_())
                .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81455_, player);
        table.m_287188_(this, params.m_287235_(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.f_81411_), f_59606_);
        m_6596_();
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        f_59605_ = tag.m_128425_("LootTable", 8) ? new ResourceLocation(tag.m_128461_("LootTable")) : null;
        f_59606_ = tag.m_128454_("LootTableSeed");
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (f_59605_ != null) {
            tag.m_128359_("LootTable", f_59605_.toString());
            if (f_59606_ != 0L) tag.m_128356_("LootTableSeed", f_59606_);
        }
    }
}
