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
    private final Predicate<Holder<PoiType>> heldJobSite;
    private final Predicate<Holder<PoiType>> acquirableJobSite;
    private final ImmutableSet<Item> requestedItems;
    private final ImmutableSet<Block> secondaryPoi;
    private final SoundEvent workSound;

    public VillagerProfession(String name, Predicate<Holder<PoiType>> heldJobSite, Predicate<Holder<PoiType>> acquirableJobSite,
                              ImmutableSet<Item> requestedItems, ImmutableSet<Block> secondaryPoi, SoundEvent workSound) {
        this.name = name;
        this.heldJobSite = heldJobSite;
        this.acquirableJobSite = acquirableJobSite;
        this.requestedItems = requestedItems;
        this.secondaryPoi = secondaryPoi;
        this.workSound = workSound;
    }

    public String f_35600_() { return name; }
    public Predicate<Holder<PoiType>> f_219625_() { return heldJobSite; }
    public Predicate<Holder<PoiType>> f_219626_() { return acquirableJobSite; }
    public SoundEvent f_35605_() { return workSound; }

    @Override
    public String toString() { return name; }
}
