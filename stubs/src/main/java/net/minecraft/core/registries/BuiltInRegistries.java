// Stand-in for Minecraft 1.20.1: BuiltInRegistries, the vanilla view of the same registries Forge fills.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraftforge.registries.ForgeRegistries;

public class BuiltInRegistries {
    public static final Registry<net.minecraft.world.level.block.Block> f_256975_ = ForgeRegistries.byKey(Registries.f_256747_);
    public static final Registry<net.minecraft.world.item.Item> f_257033_ = ForgeRegistries.byKey(Registries.f_256913_);
    public static final Registry<net.minecraft.world.entity.EntityType<?>> f_256780_ = ForgeRegistries.byKey(Registries.f_256939_);
    public static final Registry<net.minecraft.world.entity.npc.VillagerProfession> f_256735_ =
            ForgeRegistries.byKey(ForgeRegistries.VILLAGER_PROFESSIONS.getRegistryKey());
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = ForgeRegistries.byKey(ForgeRegistries.SOUND_EVENTS.getRegistryKey());
}
