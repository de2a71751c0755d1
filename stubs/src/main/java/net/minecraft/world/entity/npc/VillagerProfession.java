// Stand-in for Minecraft 1.20.1: VillagerProfession, a registered villager job.
package net.minecraft.world.entity.npc;

import java.util.function.Predicate;

import com.google.common.collect.ImmutableSet;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class VillagerProfession {
    static final VillagerProfession NONE = new VillagerProfession("none", h -> false, h -> false, ImmutableSet.of(), ImmutableSet.of(), null);
    static { ForgeRegistries.VILLAGER_PROFESSIONS.register(new ResourceLocation("minecraft", "none"), NONE); }

    private final String name;

    public VillagerProfession(String name, Predicate<Holder<PoiType>> heldJobSite, Predicate<Holder<PoiType>> acquirableJobSite,
                              ImmutableSet<Item> requestedItems, ImmutableSet<Block> secondaryPoi, SoundEvent workSound) {
        // Only the name is kept here; Minecraft also keeps the job-site predicates, requested
        // items, secondary blocks and work sound.
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
