package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;

import java.util.Objects;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.warden.AngerManagement;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The event-driven skill effects, each reading the player's compiled
 * character.
 * <ul>
 *   <li>{@link #onBreakSpeed} — mining / woodcutting / deep-mining and
 *       mastery bonuses, applied as a break-speed multiplier.</li>
 *   <li>{@link #onFall} — acrobatics' fall-damage reduction, breakfall,
 *       and fall immunity.</li>
 *   <li>{@link #onVisibility} — stealth's detection range and shadow
 *       meld.</li>
 *   <li>{@link #onGameEvent} — quiet steps (swallow every other step's
 *       vibration) and silent sprint (swallow sprint steps).</li>
 *   <li>{@link #onTradeOpen} — diplomacy and related discounts on the
 *       villager's offers.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class SkillEvents {

    /**
     * Block tags that choose which profession rate applies to breaking a block.
     */
    public static final TagKey<Block> MINEABLE_STONE =
            TagKey.m_203882_(Registries.f_256747_, Objects.requireNonNull(ResourceLocation.m_135820_("pathcraft:mineable_stone")));
    public static final TagKey<Block> CHOPPABLE_WOOD =
            TagKey.m_203882_(Registries.f_256747_, Objects.requireNonNull(ResourceLocation.m_135820_("pathcraft:choppable_wood")));

    // ---- mining / woodcutting speed ---------------------------------------

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        boolean client = player.m_9236_().f_46443_;

        // The client reads synced rates; the server computes them.
        double bonus = 1.0;
        // Stone stacks three factors: profession rate × deep miner × crew. With 1.2, 1.5 and 1.0
        // the bonus is 1.8. deepMiner is computed on both sides.
        if (event.getState().m_204336_(MINEABLE_STONE)) {
            bonus = (client ? co.elberio.PathCraft.network.ClientRates.stoneBreakSpeed
                    : SkillService.rate(player, "pathcraft:profession_mining", "pathcraft:break_speed"))
                    * deepMiner(player) * (client ? co.elberio.PathCraft.network.ClientRates.crewBreakSpeed : co.elberio.PathCraft.party.TeamCrews.mining(player));
        } else if (event.getState().m_204336_(CHOPPABLE_WOOD)) {
            bonus = client ? co.elberio.PathCraft.network.ClientRates.woodBreakSpeed
                    : SkillService.rate(player, "pathcraft:profession_woodcutting", "pathcraft:break_speed");
        }
        double mastery = masterySpeed(player, event.getState());
        // Relief from mining fatigue speeds breaking too.
        double relief = fatigueRelief(player);
        // Mastery and fatigue relief apply to every block, including those in neither tag.
        bonus = bonus * mastery * relief;
        // An exact 1.0 leaves the event's speed untouched.
        if (bonus == 1.0) return; // nothing to change
        event.setNewSpeed((float) (event.getNewSpeed() * bonus));
    }

    /** Break-speed factor from mastery features: deep_delver speeds the
     *  three listed blocks, heartwood speeds choppable wood. */
    public static double masterySpeed(Player player, net.minecraft.world.level.block.state.BlockState state) {
        // Only these three blocks get the deep_delver speed.
        if (state.m_60713_(net.minecraft.world.level.block.Blocks.f_50080_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50723_)
                || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50722_)) {
            // The best speed is added to 1: a speed of 0.5 breaks 1.5 times as fast.
            return 1.0 + CharacterService.compiled(player).featuresOfType("pathcraft:deep_delver")
                    .mapToDouble(f -> f.number("speed", 0)).max().orElse(0);
        }
        if (state.m_204336_(CHOPPABLE_WOOD)) {
            return 1.0 + CharacterService.compiled(player).featuresOfType("pathcraft:heartwood")
                    .mapToDouble(f -> f.number("speed", 0)).max().orElse(0);
        }
        return 1.0;
    }

    /** Break-speed factor that lessens mining fatigue by the deep_delver
     *  feature's fatigue levels; 1 without fatigue. */
    public static double fatigueRelief(Player player) {
        MobEffectInstance fatigue = player.m_21124_(MobEffects.f_19599_);
        if (fatigue == null) return 1.0;
        int levels = CharacterService.compiled(player).featuresOfType("pathcraft:deep_delver")
                .mapToInt(f -> f.integer("fatigue_levels", 0)).max().orElse(0);
        return co.elberio.PathCraft.rules.MiningFatigue.relief(fatigue.m_19564_(), levels);
    }

    /** Deep mining: the best bonus among features whose below_y the player
     *  is under; none at or above y = 0. */
    static double deepMiner(Player player) {
        // Each feature needs y below its own below_y, which defaults to 0. At y = -30, a feature
        // with below_y -20 and bonus 0.25 gives 1.25.
        if (player.m_20186_() >= 0) return 1.0;
        return 1.0 + CharacterService.compiled(player).featuresOfType("pathcraft:deep_mining")
                .filter(f -> player.m_20186_() < f.number("below_y", 0))
                .mapToDouble(f -> f.number("bonus", 0)).max().orElse(0);
    }

    // ---- fall damage ------------------------------------------------------

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_) return;
        CompiledCharacter character = CharacterService.compiled(player);
        float distance = event.getDistance();

        // Breakfall: negate a fixed few blocks when landing while sneaking.
        var breakfall = SkillService.unlock(character, "pathcraft:breakfall");
        if (breakfall.isPresent() && player.m_6144_()) {
            // Breakfall shortens the distance before the immunity check reads it. A 10-block fall
            // with the default 6 counts as 4, and the clamp stops it going below 0.
            distance = Math.max(0f, distance - (float) breakfall.get().number("sneak_negates_blocks", 6));
            event.setDistance(distance);
        }
        // Fall immunity: no damage from falls shorter than the feature's limit.
        double immuneUnder = character.featuresOfType("pathcraft:fall_immunity")
                .mapToDouble(f -> f.number("under", 0)).max().orElse(0);
        // A limit of 0 means no immunity. Returning here skips acrobatics, since the damage is
        // already zero.
        if (immuneUnder > 0 && distance < immuneUnder) {
            event.setDamageMultiplier(0f);
            return;
        }
        // Acrobatics: a multiplicative fall-damage rate.
        event.setDamageMultiplier((float) (event.getDamageMultiplier()
                * SkillService.rate(character, "pathcraft:acrobatics", "pathcraft:fall_damage")));
    }

    // ---- detection: stealth and shadow meld --------------------------------

    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;

        CompiledCharacter character = CharacterService.compiled(player);
        // Stealth: a multiplier on how far mobs notice the player.
        double rate = SkillService.rate(character, "pathcraft:stealth", "pathcraft:detection_range");
        if (player.m_6144_()) {
            // Sneaking scales stealth's deviation from 1 by the sneak multiplier.
            rate = 1.0 + (rate - 1.0) * sneakMultiplier();
        }
        // Armour's detection penalty raises visibility.
        double visibility = Math.max(0.0, rate * (1.0 + character.armor().detectionPenalty()));
        var meld = character.featuresOfType("pathcraft:shadow_meld").findFirst();
        if (meld.isPresent() && event.getLookingEntity() instanceof LivingEntity looker
                && stillInTheDark(player, (int) meld.get().number("light", 7))) {
            // Shadow meld: the looker notices only within the meld's block range.
            double follow = Math.max(1, looker.m_21133_(Attributes.f_22277_));
            visibility = Math.min(visibility, meld.get().number("blocks", 8) / follow);
        }
        event.modifyVisibility(visibility);
    }

    /** Once a second, let shadow meld calm nearby wardens. */
    @SubscribeEvent
    public static void onMeldTick(TickEvent.PlayerTickEvent event) {
        // Remainder 11 keeps this off the ticks where SenseSpawners sweeps, which are multiples of
        // 40 with remainder 0.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player
                && player.f_19797_ % 20 == 11) meldCalm(player);
    }

    /**
     * If the player has shadow meld and stands still in light no brighter
     * than the meld's, calms the wardens around them. Returns how many
     * wardens were calmed.
     */
    public static int meldCalm(ServerPlayer player) {
        var meld = CharacterService.compiled(player).featuresOfType("pathcraft:shadow_meld").findFirst();
        if (meld.isEmpty() || !stillInTheDark(player, (int) meld.get().number("light", 7))) return 0;
        return calmWardens(player);
    }

    /**
     * Each warden within 32 blocks that holds anger toward the player loses
     * a fifth of it (at least 1). Returns the number of wardens calmed.
     */
    public static int calmWardens(ServerPlayer player) {
        int calmed = 0;
        // The search area is a box grown by 32 on every side, so its corners reach past 32 blocks.
        for (Warden warden : player.m_9236_().m_45976_(Warden.class, player.m_20191_().m_82400_(32.0))) {
            AngerManagement anger = warden.m_219449_();
            int held = anger.m_219286_(player);
            if (held > 0) {
                // Anger of 12 drops by 2; anger of 3 drops by 1, the minimum.
                anger.m_219268_(player, -Math.max(1, held / 5));
                calmed++;
            }
        }
        return calmed;
    }

    /** True when the player has not moved horizontally since the last tick
     *  and the light at their position is at most {@code light}. */
    public static boolean stillInTheDark(Player player, int light) {
        // Only x and z are compared with the previous tick, so vertical movement still counts as
        // still.
        boolean still = Math.abs(player.m_20185_() - player.f_19854_) < 0.001
                && Math.abs(player.m_20189_() - player.f_19856_) < 0.001;
        return still && player.m_9236_().m_46803_(player.m_20183_()) <= light;
    }

    /** The sneak multiplier from stealth's detection_range passive, 1 if
     *  absent. */
    private static double sneakMultiplier() {
        return co.elberio.PathCraft.data.PathCraftData.characters().skill("pathcraft:stealth")
                .flatMap(s -> s.passive().stream().filter(f -> f.is("pathcraft:detection_range")).findFirst())
                .map(f -> f.number("sneak_multiplier", 1)).orElse(1.0);
    }

    // ---- quiet steps / silent sprint --------------------------------------

    private static final java.util.Map<java.util.UUID, Boolean> STEP_PARITY = new java.util.HashMap<>();

    @SubscribeEvent
    public static void onGameEvent(net.minecraftforge.event.VanillaGameEvent event) {
        // Only this one game event with a player as cause is handled, and only on the server.
        if (event.getVanillaEvent() != GameEvent.f_157785_ || !(event.getCause() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        // Silent sprint: every step while sprinting is swallowed.
        if (player.m_20142_() && SkillService.unlock(
                CharacterService.compiled(player), "pathcraft:quiet_steps".isEmpty() ? "" : "pathcraft:silent_sprint").isPresent()) {
            event.setCanceled(true);
            return;
        }
        // Quiet steps: swallow every other step.
        if (SkillService.unlock(CharacterService.compiled(player), "pathcraft:quiet_steps").isEmpty()) return;
        // A player's first step stores true and is silenced; each later step flips the flag, so
        // every other step is heard.
        boolean silent = STEP_PARITY.merge(player.m_20148_(), true, (was, ignored) -> !was);
        if (silent) event.setCanceled(true);
    }

    // ---- diplomacy on trades ----------------------------------------------

    @SubscribeEvent
    public static void onTradeOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getContainer() instanceof MerchantMenu menu)) return;
        Villager trader = null;
        // The trader is the first villager in a 16-block box whose trading partner is this player;
        // with none, prices stay as they are.
        for (var v : player.m_9236_().m_45976_(Villager.class, player.m_20191_().m_82400_(16.0))) {
            if (v.m_7962_() == player) { trader = v; break; }
        }
        if (trader == null) return;
        // Combined price multiplier from diplomacy, performance, browbeating
        // and standing; only discounts are applied.
        var character = CharacterService.compiled(player);
        // Factors multiply: rate 0.9, performance 0.1, browbeating 0 and standing 0.05 give 0.9 ×
        // 0.9 × 1 × 0.95 ≈ 0.77.
        double multiplier = SkillService.rate(player, "pathcraft:diplomacy", "pathcraft:villager_prices")
                * (1.0 - SocialSkills.performanceDiscount(player, character))
                * (1.0 - Browbeating.discount(trader, player))
                * (1.0 - SocialSkills.standing(character));
        // A multiplier of 1 or more would raise prices, so only discounts are applied.
        if (multiplier >= 1.0) return;
        for (var offer : menu.m_40075_()) {
            // Lower the offer's price by the discounted share of its base
            // cost, rounded down.
            offer.m_45353_(-(int) Math.floor(offer.m_45352_().m_41613_() * (1.0 - multiplier) + 1e-9));
        }
    }

    // ---- hygiene ------------------------------------------------------------

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        java.util.UUID id = event.getEntity().m_20148_();
        // Removing the flag makes the first step after the next login silent again.
        STEP_PARITY.remove(id);
    }

    private SkillEvents() {}
}
