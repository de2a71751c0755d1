/*
 * Keeps the player's character capability attached, carried across respawn, and reflected in the
 * game. Players get the provider when created, a clone copies the old data into the new entity,
 * and login, respawn, dimension change and armor swaps each lead to mirror or to
 * CharacterEffects.apply. mirror is the shared refresh: level attribute first, then effects,
 * spells, companions and familiars.
 */
package co.elberio.PathCraft.character;

import co.elberio.PathCraft.attribute.PathCraftAttributes;
import co.elberio.PathCraft.companion.CompanionBond;
import co.elberio.PathCraft.spell.SpellService;
import co.elberio.PathCraft.wizard.Familiars;

import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server lifecycle: attach, copy, mirror into dependents, re-apply effects. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class CharacterEvents {
    /**
     * Registration key for the capability; requireNonNull fails at class load if the location
     * can't be built.
     */
    private static final ResourceLocation KEY = Objects.requireNonNull(
            ResourceLocation.m_135820_("pathcraft:character"));

    @SubscribeEvent
    public static void onAttach(AttachCapabilitiesEvent<Entity> event) {
        // Only players get the provider, and never a second time if one is already present.
        if (event.getObject() instanceof Player
                && !event.getObject().getCapability(PlayerCharacterProvider.CAPABILITY).isPresent()) {
            PlayerCharacterProvider provider = new PlayerCharacterProvider();
            event.addCapability(KEY, provider);
            // The provider's invalidate runs when the entity's capabilities are invalidated.
            event.addListener(provider::invalidate);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // The old entity's capabilities are revived so its data can still be read, and the finally
        // block invalidates them again even if copying throws.
        event.getOriginal().reviveCaps();
        try {
            event.getOriginal().getCapability(PlayerCharacterProvider.CAPABILITY)
                    .ifPresent(old -> event.getEntity()
                            .getCapability(PlayerCharacterProvider.CAPABILITY)
                            .ifPresent(fresh -> {
                                fresh.copyFrom(old);
                                // Buffs don't survive death.
                                if (event.isWasDeath()) fresh.setBuffs(List.of());
                            }));
        } finally {
            event.getOriginal().invalidateCaps();
        }
        // Mirroring after the copy makes the new entity's attributes match the carried-over sheet.
        mirror(event.getEntity());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        mirror(event.getEntity());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        mirror(event.getEntity());
        // Respawning, not returning from the End, restores full health.
        if (!event.isEndConquered() && event.getEntity() instanceof ServerPlayer player)
            player.m_21153_(player.m_21233_());
    }

    /** Re-apply on dimension change: attribute modifiers must follow the player. */
    @SubscribeEvent
    public static void onChangedDimension(
            net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        mirror(event.getEntity());
    }

    /** Re-apply on armor change so spell armor tracks what you wear. */
    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        // Only armor slots trigger a re-apply; hand and offhand changes don't affect spell armor.
        if (event.getEntity() instanceof ServerPlayer player
                && event.getSlot().m_20743_() == EquipmentSlot.Type.ARMOR)
            CharacterEffects.apply(player);
    }

    public static PlayerCharacter of(Player player) {
        // Without the capability this returns a fresh, unattached instance, so callers always get
        // a non-null character.
        return player.getCapability(PlayerCharacterProvider.CAPABILITY)
                .orElseGet(PlayerCharacter::new);
    }

    /**
     * Mirrors the character level into its attribute, re-applies effects and refreshes
     * spells, companions and familiars.
     */
    public static void mirror(Player player) {
        // Only server players are mirrored; client-side players return at once.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        // The level is mirrored before apply so effects read the updated level.
        PathCraftAttributes.mirrorCharacterLevel(player, of(player).characterLevel());
        CharacterEffects.apply(serverPlayer);
        SpellService.sync(serverPlayer);
        CompanionBond.refresh(serverPlayer);
        Familiars.refresh(serverPlayer);
    }

    public static void setLevel(ServerPlayer player, int level) {
        // If the capability is absent the level isn't stored, but mirror still runs.
        player.getCapability(PlayerCharacterProvider.CAPABILITY)
                .ifPresent(c -> c.setCharacterLevel(level));
        mirror(player);
    }

    private CharacterEvents() {
    }
}
