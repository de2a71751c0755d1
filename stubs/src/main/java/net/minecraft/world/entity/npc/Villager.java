// Stand-in for Minecraft 1.20.1: Villager, a trading villager with profession data, xp and gossip.
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);
    private int villagerXp;
    private final GossipContainer gossips = new GossipContainer();

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    public VillagerData m_7141_() { return villagerData; }

    /** updateTrades: two offers of the profession's listings for the current level. */
    @Override
    protected void m_7604_() {
        it.unimi.dsi.fastutil.ints.Int2ObjectMap<VillagerTrades.ItemListing[]> byLevel = VillagerTrades.f_35627_.get(villagerData.m_35571_());
        VillagerTrades.ItemListing[] listings = byLevel == null ? null : byLevel.get(villagerData.m_35576_());
        if (listings != null) m_35277_(m_6616_(), listings, 2);
    }
    @Override public int m_7809_() { return villagerXp; }
    public GossipContainer m_35517_() { return gossips; }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag);
        // Profession and level go under their own keys here, unlike Minecraft, which stores them
        // in one VillagerData compound with the villager type.
        tag.m_128359_("forge:profession", String.valueOf(net.minecraftforge.registries.ForgeRegistries.VILLAGER_PROFESSIONS.getKey(villagerData.m_35571_())));
        tag.m_128405_("VillagerLevel", villagerData.m_35576_());
        tag.m_128405_("Xp", villagerXp);
        return tag;
    }

    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(tag.m_128461_("forge:profession"));
        VillagerProfession p = id == null ? null : net.minecraftforge.registries.ForgeRegistries.VILLAGER_PROFESSIONS.getValue(id);
        villagerData = new VillagerData(p == null ? VillagerProfession.NONE : p, tag.m_128451_("VillagerLevel"));
        villagerXp = tag.m_128451_("Xp");
    }
}
