/*
 * Applies several character features to players through Forge events, reading each player's
 * compiled character when needed. At the end of each server player tick it refreshes a run-speed
 * modifier keyed by the fixed RUN UUID, then rescales the exhaustion added since the previous
 * tick. Three UUID-keyed maps carry per-player state between events and are cleared together at
 * logout. Breath events stretch air loss using constitution and feats, the lowest-priority damage
 * handler spends a diehard pool charge to survive a lethal blow at 1 health, and voidwalkers
 * cancel enderman anger.
 */
package co.elberio.PathCraft.feats;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.ExhaustionRules;
import co.elberio.PathCraft.skills.SkillService;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.EnderManAngerEvent;
import net.minecraftforge.event.entity.living.LivingBreatheEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The combat-adjacent features that need no arbitration: sprint speed,
 * endurance, swim breath, voidwalker and diehard; changing exhaustion costs
 * are priced in where they are observable; the last gasp spends its pool when
 * the killing blow lands.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class FeatEvents
{
    /** The modifier UUID PathCraft uses for run speed. */
    private static final UUID RUN = UUID.nameUUIDFromBytes("pathcraft:feat_run".getBytes(StandardCharsets.UTF_8));

    /** The pool diehard spends from. */
    private static final String DIEHARD_POOL = "diehard";

    /**
     * Exhaustion as left after this handler's own adjustment, so the next tick's rise over it is
     * only the newly added amount.
     */
    private static final Map<UUID, Float> LAST_EXHAUSTION = new HashMap<>();
    /**
     * Running count of air-losing breathe events per player, passed to breathAdjustment; only
     * logout resets it.
     */
    private static final Map<UUID, Integer> BREATHS = new HashMap<>();
    /**
     * Sprint state seen on the previous tick, so the tick a sprint ends can strip the bonus.
     */
    private static final Map<UUID, Boolean> SPRINTING = new HashMap<>();

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Run speed is refreshed while sprinting, on the tick the sprint ends,
        // and every 100 ticks otherwise.
        boolean sprinting = player.m_20142_();
        // put returns the prior state, which is null on the first tick after login.
        Boolean was = SPRINTING.put(player.m_20148_(), sprinting);
        // Reads as sprinting, or was sprinting, or every hundredth tick; a sprint ending on tick
        // 250 refreshes then and removes the bonus, and the next unforced refresh is tick 300.
        if (sprinting || was != null && was || player.f_19797_ % 100 == 0)
            applyRun(player, CharacterService.compiled(player));

        applyExhaustion(player);
    }

    private static void applyRun(ServerPlayer player, CompiledCharacter c)
    {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;

        double bonus = player.m_20142_()
            ? c.featuresOfType("pathcraft:sprint_speed").mapToDouble(f -> f.number("bonus", 0)).sum()
            : 0.0;

        AttributeModifier existing = speed.m_22111_(RUN);
        // An unchanged amount skips the remove-and-add, so a steady sprint doesn't rebuild the
        // modifier every tick.
        if (existing != null && Math.abs(existing.m_22218_() - bonus) < 1.0e-9) return;

        speed.m_22120_(RUN);
        // A zero or negative sum leaves no modifier; with MULTIPLY_TOTAL a bonus of 0.2 makes
        // total speed 1.2 times.
        if (bonus > 0)
            speed.m_22118_(new AttributeModifier(
                RUN, "PathCraft Run", bonus, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /** The combined exhaustion multiplier a character pays right now. */
    public static double exhaustionMultiplier(CompiledCharacter c)
    {
        double endurance = c.featuresOfType("pathcraft:endurance")
            .mapToDouble(f -> f.number("exhaustion", 0)).sum();
        return ExhaustionRules.multiplier(
            c.armor().exhaustionPenalty(),
            SkillService.rate(
                c, "pathcraft:survival", "pathcraft:hunger_exhaustion"),
            endurance,
            Abilities.modifier(c.core().constitution()));
    }

    private static void applyExhaustion(ServerPlayer player)
    {
        // Scale the exhaustion vanilla added since last tick, rather than
        // re-implementing hunger. The result never drops below zero.
        FoodData food = player.m_36324_();
        float now = food.m_150380_();
        Float before = LAST_EXHAUSTION.get(player.m_20148_());
        // The first tick after login only records a baseline, and a drop in exhaustion becomes the
        // new baseline without adjustment.
        if (before != null && now > before)
        {
            double extra = ExhaustionRules.adjustment(
                now - before, exhaustionMultiplier(CharacterService.compiled(player)));
            if (Math.abs(extra) > 1.0e-6)
            {
                // A rise from 1.0 to 1.3 passes 0.3; if adjustment returns -0.2, exhaustion is set
                // to 1.1, and a larger negative result stops at 0.
                now = (float) Math.max(0, now + extra);
                food.m_150378_(now);
            }
        }
        // Stored after the adjustment so the extra amount isn't scaled again next tick.
        LAST_EXHAUSTION.put(player.m_20148_(), now);
    }

    @SubscribeEvent
    public static void onBreathe(LivingBreatheEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only adjust air use while the player can't breathe and is losing air.
        if (event.canBreathe() || event.getConsumeAirAmount() <= 0) return;

        CompiledCharacter c = CharacterService.compiled(player);
        double feats = c.featuresOfType("pathcraft:endurance").mapToDouble(f -> f.number("air", 0)).sum()
            + c.featuresOfType("pathcraft:swim_breath").mapToDouble(f -> f.number("bonus", 0)).sum();
        double bonus = ExhaustionRules.airBonus(
            Abilities.modifier(c.core().constitution()), feats);

        // merge starts the count at 1 and adds one per event.
        int seen = BREATHS.merge(player.m_20148_(), 1, Integer::sum);
        int change = ExhaustionRules.breathAdjustment(seen, bonus);
        // Air use never goes negative: consuming 1 with a change of -3 consumes 0.
        if (change != 0)
            event.setConsumeAirAmount(Math.max(0, event.getConsumeAirAmount() + change));
    }

    /**
     * LOWEST priority sees the amount after other handlers have changed it, and cancelled events
     * are skipped below.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.isCanceled() || event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        // Only a blow that would kill is softened.
        if (event.getAmount() < player.m_21223_()) return;

        CompiledCharacter c = CharacterService.compiled(player);
        if (c.featuresOfType("pathcraft:diehard").findAny().isEmpty()) return;

        if (CharacterEvents.of(player).usePool(DIEHARD_POOL, 1, 1))
        {
            // Health 6 hit for 10 takes 5 and keeps 1; health below 1 takes nothing. If the pool
            // can't pay, the blow lands unchanged.
            event.setAmount(Math.max(0f, player.m_21223_() - 1f));
            player.m_5661_(Component.m_237115_("pathcraft.feat.diehard.saved"), true);
        }
    }

    /** Endermen ignore the voidwalker's eyes. */
    @SubscribeEvent
    public static void onEndermanLook(EnderManAngerEvent event)
    {
        if (event.getPlayer() instanceof ServerPlayer player
            && CharacterService.compiled(player)
                .featuresOfType("pathcraft:voidwalker").findAny().isPresent())
        {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        // Clearing all three maps makes the next login start over: a fresh exhaustion baseline, a
        // breath count from 1, and no prior sprint.
        LAST_EXHAUSTION.remove(event.getEntity().m_20148_());
        BREATHS.remove(event.getEntity().m_20148_());
        SPRINTING.remove(event.getEntity().m_20148_());
    }

    private FeatEvents() {}
}
