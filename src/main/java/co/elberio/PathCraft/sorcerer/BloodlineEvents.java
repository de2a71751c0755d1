/*
 * Server-side reactions to a player's compiled character features, wired in through Forge's event
 * bus. The tick handler derives a reach value and a recurring effect from features and pushes them
 * onto the player. The anger, pearl and targeting handlers ask has() for a single feature type
 * when their event fires. setReach and the tick handler share the fixed LONG_LIMBS modifier id.
 */
package co.elberio.PathCraft.sorcerer;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.EnderManAngerEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Reactive handlers for bloodline features. Long limbs set a block/entity
 * reach attribute modifier; fire immunity keeps the vanilla fire-resistance
 * effect applied; undead calm cancels undead targeting unless the player hurt
 * the mob; pearl walker zeroes Ender pearl landing damage; ender calm cancels
 * Enderman anger.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class BloodlineEvents {

    /**
     * A name-based UUID from a fixed string gives the same id on every run, so setReach can find
     * and replace its own modifier.
     */
    private static final UUID LONG_LIMBS = UUID.nameUUIDFromBytes("pathcraft:long_limbs".getBytes(StandardCharsets.UTF_8));

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Acts only in the END phase, only for server players, and only when f_19797_ % 20 equals
        // 7.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 7) return;
        CompiledCharacter character = CharacterService.compiled(player);
        // Uses the largest "reach" among long_limbs features; with none, max() is empty and 0 is
        // passed, which removes the modifier. Reach values 1.5 and 2 give 2.
        setReach(player, character.featuresOfType("pathcraft:long_limbs")
                .mapToDouble(f -> f.number("reach", 0)).max().orElse(0));
        // Re-applied on each qualifying pass with a 60-tick duration, as an ambient effect with
        // particles and icon hidden.
        if (character.featuresOfType("pathcraft:fire_immunity").findAny().isPresent())
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 60, 0, true, false, false));
    }

    public static void setReach(ServerPlayer player, double amount) {
        for (Attribute attribute : new Attribute[]{ForgeMod.BLOCK_REACH.get(), ForgeMod.ENTITY_REACH.get()}) {
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) continue;
            AttributeModifier have = instance.m_22111_(LONG_LIMBS);
            // Leaves an attribute alone when its modifier already holds exactly this amount;
            // otherwise the old modifier is removed before any new one is added, and an amount of
            // 0 or less leaves none.
            if (have != null && have.m_22218_() == amount) continue;
            instance.m_22120_(LONG_LIMBS);
            if (amount > 0)
                instance.m_22118_(new AttributeModifier(LONG_LIMBS, "PathCraft long limbs", amount,
                        AttributeModifier.Operation.ADDITION));
        }
    }

    @SubscribeEvent
    public static void onEnderManAnger(EnderManAngerEvent event) {
        if (!event.getPlayer().m_9236_().f_46443_ && has(event.getPlayer(), "pathcraft:ender_calm"))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPearl(EntityTeleportEvent.EnderPearl event) {
        // Only the damage changes; the event is not cancelled, so the teleport still happens.
        if (has(event.getPlayer(), "pathcraft:pearl_walker")) event.setAttackDamage(0);
    }

    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        LivingEntity mob = event.getEntity();
        // All conditions must hold, with has() checked last so the character is compiled only for
        // matching mobs.
        if (event.getNewTarget() instanceof Player player
                && !mob.m_9236_().f_46443_
                && mob.m_6336_() == MobType.f_21641_
                && mob.m_21188_() != player
                && has(player, "pathcraft:undead_calm")) event.setCanceled(true);
    }

    private static boolean has(Player player, String feature) {
        // Compiles the character on every call; any number of matching features counts as present.
        return CharacterService.compiled(player).featuresOfType(feature).findAny().isPresent();
    }

    private BloodlineEvents() {}
}
