/*
 * Makes the slow_and_steady feature work by reading its "ignores" strings. Refused slowness
 * effects are denied when applied. A speed modifier, keyed by a fixed UUID, offsets soul sand's
 * slow while the player stands on it and is taken off once they leave it.
 */
package co.elberio.PathCraft.character;

import co.elberio.PathCraft.model.CompiledCharacter;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Slow-and-Steady, whatever the feature grants: never stuck on soul sand, refusing slowness. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class SteadyEvents {
    private static final UUID SOUL_SAND = UUID.fromString("7c6f1c0e-5a41-4d2f-9a7e-3b1d0f6e8a52");
    private static final double SOUL_SAND_FACTOR = 0.4; // soul sand's own speed factor

    /**
     * True when any slow_and_steady feature lists the given string among its ignores.
     */
    private static boolean ignores(CompiledCharacter c, String what) {
        return c.featuresOfType("pathcraft:slow_and_steady")
                .anyMatch(f -> f.strings("ignores").contains(what));
    }

    /** Refuses slowness of the ignored level and below (entries read "minecraft:slowness/<amp>"). */
    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().f_46443_) return;
        if (event.getEffectInstance().m_19544_() != MobEffects.f_19597_) return;
        int amplifier = event.getEffectInstance().m_19564_();
        CompiledCharacter c = CharacterService.compiled(player);
        if (c.featuresOfType("pathcraft:slow_and_steady")
                .flatMap(f -> f.strings("ignores").stream())
                .anyMatch(entry -> slowness(entry, amplifier))) {
            // Denying the Applicable event stops the effect from being applied at all.
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * The number after the prefix is the highest refused amplifier. "minecraft:slowness/1" refuses
     * amplifiers 0 and 1 but not 2. Other prefixes and numbers that fail to parse refuse nothing.
     */
    static boolean slowness(String entry, int amplifier) {
        if (!entry.startsWith("minecraft:slowness/")) return false;
        try {
            return amplifier <= Integer.parseInt(entry.substring("minecraft:slowness/".length()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** While walking a soul sand block, the sand's slow is cancelled by a speed modifier. */
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        // Either of the two block positions checked being the sand block counts as standing on it.
        boolean sand = player.m_9236_().m_8055_(player.m_20183_()).m_60713_(Blocks.f_50135_)
                || player.m_9236_().m_8055_(player.m_20097_()).m_60713_(Blocks.f_50135_);
        // The fixed UUID lets the handler tell whether its own modifier is already present, so it
        // is added only once and not on every tick.
        boolean on = speed.m_22111_(SOUL_SAND) != null;
        if (sand && !on && ignores(CharacterService.compiled(player), "minecraft:soul_sand")) {
            // MULTIPLY_TOTAL with 1.5 scales speed by 2.5, and 2.5 times the 0.4 factor noted
            // above gives 1.0.
            speed.m_22118_(new AttributeModifier(SOUL_SAND, "PathCraft steady",
                    1.5, AttributeModifier.Operation.MULTIPLY_TOTAL));
        } else if (!sand && on) {
            // Removal does not check the feature, so the modifier stays only while the player is
            // on sand.
            speed.m_22120_(SOUL_SAND);
        }
    }

    private SteadyEvents() {}
}
