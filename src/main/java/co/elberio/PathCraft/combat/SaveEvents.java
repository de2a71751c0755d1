package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.feedback.Feedback;
import co.elberio.PathCraft.model.EffectSaveDef;
import co.elberio.PathCraft.rules.SaveRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** The two interceptions: an immune player is never dealt a listed effect, otherwise the target makes the save. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class SaveEvents {

    /**
     * An effect whose save changed its duration or amplifier, waiting to be swapped for the scaled
     * instance at the end of the server tick.
     */
    private record Pending(LivingEntity target, net.minecraft.world.effect.MobEffectInstance incoming,
                           int duration, int amplifier, net.minecraft.world.entity.Entity source) {}

    /** Swaps queued this server tick. */
    private static final List<Pending> PENDING = new ArrayList<>();

    /** Set while this class re-applies effects, so a re-applied instance is not saved against again. */
    private static boolean applying;

    /** Apply an effect bypassing save evaluation. */
    public static void addUnsaved(LivingEntity target, net.minecraft.world.effect.MobEffectInstance effect,
            net.minecraft.world.entity.Entity source) {
        // The prior value is restored rather than false, so a call made while a swap has set the
        // flag leaves it set.
        boolean before = applying;
        applying = true;
        try {
            target.m_147207_(effect, source);
        } finally {
            applying = before;
        }
    }

    /** Player immunity denies the listed effects before they apply, beneficial ones included. */
    @SubscribeEvent
    public static void onEffectApplicable(net.minecraftforge.event.entity.living.MobEffectEvent.Applicable event) {
        // Only server-side players are checked. Other entities are never denied here.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().f_46443_) {
            return;
        }
        net.minecraft.resources.ResourceLocation id =
                net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getKey(event.getEffectInstance().m_19544_());
        // Effects without a registry key are never denied. Ids are compared as full
        // "namespace:path" strings.
        if (id != null && CharacterService.compiled(player)
                .featuresOfType("pathcraft:effect_immunity")
                .anyMatch(f -> f.strings("effects").contains(id.toString()))) {
            event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);
        }
    }

    /** An effect caused by a mob of a wild creature type counts as {@code wild} in its save tags. */
    private static final java.util.Set<String> WILD = java.util.Set.of(
            "pathcraft:animal", "pathcraft:vermin", "pathcraft:magical_beast");

    /**
     * The given set is returned unchanged unless "wild" is added. Then a copy is made, so the
     * caller's set is never modified.
     */
    public static java.util.Set<String> wild(
            java.util.Set<String> tags, net.minecraft.world.entity.Entity source) {
        if (source == null) {
            return tags;
        }
        net.minecraft.resources.ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(source.m_6095_());
        // Source types without a mob-stats entry never count as wild.
        boolean wild = id != null && PathCraftData.mobStats(id)
                .map(e -> e.creatureTypes().stream().anyMatch(t -> WILD.contains(t.toString())))
                .orElse(false);
        if (!wild) {
            return tags;
        }
        java.util.Set<String> more = new java.util.HashSet<>(tags);
        more.add("wild");
        return more;
    }

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        LivingEntity target = event.getEntity();
        net.minecraft.world.effect.MobEffectInstance incoming = event.getEffectInstance();
        if (applying || target.m_9236_().f_46443_ || incoming.m_19571_() || incoming.m_267577_()) {
            return; // our own re-application, the client side, ambient effects
        }
        Optional<EffectSaveDef> entry = SaveService.effectEntry(incoming.m_19544_());
        if (entry.isEmpty()) {
            return; // unlisted
        }
        Optional<SaveService.Save> result = SaveService.save(target, entry.get().save(),
                wild(entry.get().tags(), event.getEffectSource()));
        // A target with no save makeup, such as a mob without stats, keeps the effect as dealt.
        if (result.isEmpty()) {
            return;
        }
        // The effect source is passed as both direct and causing entity.
        int dc = SaveService.dc(entry.get(), event.getEffectSource(), event.getEffectSource());
        double p = SaveRules.fraction(result.get().bonus(), dc, PathCraftConfig.contestBounds());
        int duration = incoming.m_19557_();
        int amplifier = incoming.m_19564_();
        // Each entry scales either the amplifier or the duration, never both.
        if (entry.get().scalesAmplifier()) {
            amplifier = SaveRules.amplifier(amplifier, entry.get().behavior(), p);
        } else {
            duration = SaveRules.duration(duration, entry.get().behavior(), p);
        }
        if (Feedback.saves(target)) {
            Feedback.save(target, incoming.m_19544_().m_19482_(), entry.get().save(),
                    result.get().bonus(), dc, p, entry.get().scalesAmplifier()
                            ? Feedback.levelResult(incoming.m_19564_(), amplifier)
                            : Feedback.durationResult(incoming.m_19557_(), duration));
        }
        // Unchanged results queue nothing. The scaled instance is applied at the end of the tick,
        // not inside this event.
        if (duration != incoming.m_19557_() || amplifier != incoming.m_19564_()) {
            PENDING.add(new Pending(target, incoming, duration, amplifier, event.getEffectSource()));
        }
    }

    /** Applies the swaps queued during this server tick. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) {
            return;
        }
        // A copy is made and cleared first, so swaps that add to PENDING neither disturb this loop
        // nor are lost. They run next tick.
        List<Pending> batch = new ArrayList<>(PENDING);
        PENDING.clear();
        for (Pending pending : batch) {
            swap(pending);
        }
    }

    /**
     * Swap the stored instance for the scaled one: strip it, re-add the scaled one. Skipped when
     * the target was removed or died, and when the store no longer holds what was saved against.
     */
    private static void swap(Pending pending) {
        LivingEntity target = pending.target();
        // The target may have been removed or died since the swap was queued.
        if (target.m_213877_() || !target.m_6084_()) {
            return;
        }
        net.minecraft.world.effect.MobEffectInstance stored = target.m_21124_(pending.incoming().m_19544_());
        // The store still holds the saved-against effect when it is the same object, or one with the
        // same amplifier whose duration differs by at most two ticks. Anything else is left alone.
        boolean tookIt = stored != null
                && (stored == pending.incoming()
                    || (stored.m_19564_() == pending.incoming().m_19564_()
                        && Math.abs(stored.m_19557_() - pending.incoming().m_19557_()) <= 2));
        if (!tookIt) {
            return;
        }
        // Set so the re-added instance skips onEffectAdded. It is reset to false, not to a prior
        // value.
        applying = true;
        try {
            // remove the whole effect type before re-adding the scaled instance
            target.m_21195_(stored.m_19544_());
            // A duration of 0 or less leaves the effect removed outright.
            if (pending.duration() > 0) {
                // Keeps the stored instance's three boolean settings. Only duration and amplifier
                // change.
                target.m_147207_(new net.minecraft.world.effect.MobEffectInstance(
                        stored.m_19544_(), pending.duration(), pending.amplifier(),
                        stored.m_19571_(), stored.m_19572_(), stored.m_19575_()), pending.source());
            }
        } finally {
            applying = false;
        }
    }

    private SaveEvents() {}
}
