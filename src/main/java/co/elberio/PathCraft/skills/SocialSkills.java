package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.party.Parties;
import co.elberio.PathCraft.spell.CastService;
import co.elberio.PathCraft.spell.SpellEffects;
import co.elberio.PathCraft.spell.SpellService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Social skills: Intimidate's demoralizing shout, Antagonize, and Perform with its horn call,
 * performance discount and countersong.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class SocialSkills {
    public static final String INTIMIDATE = "pathcraft:intimidate";
    public static final String PERFORM = "pathcraft:perform";
    public static final String DEMORALIZE = "pathcraft:demoralize";
    public static final String HORN_CALL = "pathcraft:horn_call";
    public static final String HORN_CALL_ATTACK = "pathcraft:horn_call_attack";
    /** The use pool Perform draws from. */
    public static final String HORN_POOL = "perform";
    /** Cooldown in ticks shared by the shout and Antagonize. */
    public static final long DEMORALIZE_COOLDOWN = 200L;

    public enum Result { DONE, UNTRAINED, COOLDOWN, BUSY, NOTHING, NO_USES }

    /**
     * Last use per player in game time, kept only in memory and cleared on logout.
     */
    private static final Map<UUID, Long> LAST_SHOUT = new HashMap<>();
    /**
     * Antagonize keeps its own map, so it and the shout time out independently, though both last
     * DEMORALIZE_COOLDOWN.
     */
    private static final Map<UUID, Long> LAST_CALL = new HashMap<>();

    /** Intimidate: casts the demoralize spell, plus the {@code pathcraft:scare_small} unlock's spell if
     *  owned, with the Intimidate bonus. Needs at least one Intimidate rank. */
    public static Result demoralize(ServerPlayer player) {
        CompiledCharacter compiled = CharacterService.compiled(player);
        // Checked before the casting test, so an untrained player gets UNTRAINED even while
        // casting.
        if (compiled.skillRanks(INTIMIDATE) < 1) return Result.UNTRAINED;
        if (CastService.casting(player)) return Result.BUSY;
        long now = player.m_9236_().m_46467_();
        Long last = LAST_SHOUT.get(player.m_20148_());
        // A shout at tick 1000 blocks further shouts through tick 1199 and allows one again at
        // 1200.
        if (last != null && now - last < DEMORALIZE_COOLDOWN) return Result.COOLDOWN;
        var spell = SpellService.spell(DEMORALIZE);
        if (spell == null) return Result.UNTRAINED;
        // Floored, so 3.7 gives 3 and -0.5 gives -1. The caster level is clamped to at least 1, so
        // a level-0 character casts at level 1.
        int bonus = (int) Math.floor(compiled.skillBonus(INTIMIDATE));
        boolean weakened = SpellEffects.apply(new SpellEffects.Context(player, spell,
                Math.max(1, compiled.core().level()), 0, compiled, 1.0, bonus));
        // The scare_small spell is cast even when the demoralize effect did not apply. Either
        // success counts.
        boolean scared = unlockSpell(compiled, "pathcraft:scare_small").map(small ->
                SpellEffects.apply(new SpellEffects.Context(player, small, Math.max(1, compiled.core().level()), 0, compiled, 1.0, bonus)))
                .orElse(false);
        // When nothing applied, no cooldown is recorded, so the player may try again at once.
        if (!weakened && !scared) return Result.NOTHING;
        LAST_SHOUT.put(player.m_20148_(), now);
        CharacterEvents.of(player).setCooldown("intimidate", now + DEMORALIZE_COOLDOWN, DEMORALIZE_COOLDOWN);
        return Result.DONE;
    }

    /** The spell named by the {@code spell} key of the first compiled feature of {@code featureType}. */
    private static java.util.Optional<SpellDef> unlockSpell(CompiledCharacter compiled, String featureType) {
        // Empty with no such feature or no spell key. An unknown spell id also gives empty when
        // SpellService.spell returns null, since Optional.map turns null into empty.
        return compiled.featuresOfType(featureType).findFirst()
                .flatMap(feature -> feature.string("spell"))
                .map(SpellService::spell);
    }

    /** Antagonize: casts the spell of the {@code pathcraft:antagonize} unlock with the Intimidate bonus. */
    public static Result antagonize(ServerPlayer player) {
        CompiledCharacter compiled = CharacterService.compiled(player);
        var spell = unlockSpell(compiled, "pathcraft:antagonize");
        // No antagonize unlock or no resolvable spell gives UNTRAINED before any other test.
        if (spell.isEmpty()) return Result.UNTRAINED;
        if (CastService.casting(player)) return Result.BUSY;
        long now = player.m_9236_().m_46467_();
        Long last = LAST_CALL.get(player.m_20148_());
        if (last != null && now - last < DEMORALIZE_COOLDOWN) return Result.COOLDOWN;
        int bonus = (int) Math.floor(compiled.skillBonus(INTIMIDATE));
        if (!SpellEffects.apply(new SpellEffects.Context(player, spell.get(), Math.max(1, compiled.core().level()), 0, compiled, 1.0, bonus)))
            return Result.NOTHING;
        LAST_CALL.put(player.m_20148_(), now);
        CharacterEvents.of(player).setCooldown("antagonize", now + DEMORALIZE_COOLDOWN, DEMORALIZE_COOLDOWN);
        return Result.DONE;
    }

    /** The horn pool's size: one use per Perform rank. */
    public static int hornUses(CompiledCharacter compiled) {
        // A negative rank count clamps to zero uses.
        return Math.max(0, compiled.skillRanks(PERFORM));
    }

    /**
     * Perform: draws one use from the {@code perform} pool, casts the horn call (or the spell of a
     * {@code pathcraft:far_horn} unlock), adds the attack horn with a {@code pathcraft:horn_attack}
     * unlock, and records the performance time.
     */
    public static Result perform(ServerPlayer player) {
        CompiledCharacter compiled = CharacterService.compiled(player);
        if (hornUses(compiled) < 1) return Result.UNTRAINED;
        // The pool size is the current Perform rank count, passed on every draw, so rank changes
        // apply to the next draw.
        if (!CharacterEvents.of(player).usePool(HORN_POOL, hornUses(compiled), 1))
            return Result.NO_USES;
        Optional<FeatureSpec> farHorn = compiled.featuresOfType("pathcraft:far_horn").findFirst();
        // The far_horn spell id replaces the horn call. Without that unlock or its spell key the
        // default horn call is cast.
        var call = SpellService.spell(farHorn.flatMap(f -> f.string("spell")).orElse(HORN_CALL));
        SpellEffects.apply(new SpellEffects.Context(player, call, Math.max(1, compiled.core().level()), 0, compiled, 1.0));
        // The attack horn is cast in addition, taking the far_horn attack_spell key when present.
        if (compiled.featuresOfType("pathcraft:horn_attack").findAny().isPresent()) {
            SpellEffects.apply(new SpellEffects.Context(player,
                    SpellService.spell(farHorn.flatMap(f -> f.string("attack_spell")).orElse(HORN_CALL_ATTACK)),
                    Math.max(1, compiled.core().level()), 0, compiled, 1.0));
        }
        // Recorded whatever the spells returned. The pool use is already spent by this point.
        LAST_PERFORMANCE.put(player.m_20148_(), player.m_9236_().m_46467_());
        return Result.DONE;
    }

    /** Game time of each player's last performance. */
    private static final Map<UUID, Long> LAST_PERFORMANCE = new HashMap<>();
    /** How long after a performance the discount applies. */
    public static final long PERFORMANCE_TICKS = 20L * 60;

    /** A 5% discount while a performance is recent and the character owns
     *  {@code pathcraft:performance_discount}; otherwise none. */
    public static double performanceDiscount(ServerPlayer player, CompiledCharacter compiled) {
        Long at = LAST_PERFORMANCE.get(player.m_20148_());
        // PERFORMANCE_TICKS is 20 * 60 = 1200 ticks, one minute at 20 ticks per second. The last
        // tick still counts because the test is <=.
        if (at != null && player.m_9236_().m_46467_() - at <= PERFORMANCE_TICKS
                && !compiled.featuresOfType("pathcraft:performance_discount").findAny().isEmpty()) {
            return 0.05;
        }
        return 0.0;
    }

    /** Countersong against sonic effects: granted when the player or an ally nearby in the same level
     *  performed recently and owns {@code pathcraft:countersong_perform}. */
    public static final double COUNTERSONG = 4.0;
    /**
     * Uses a 200-tick window and 16 blocks, shorter than the discount's PERFORMANCE_TICKS. The
     * first qualifying performer ends the search, so the result is never summed.
     */
    public static double countersong(Player player, Set<String> tags) {
        // Non-sonic effects, and a player that is not a ServerPlayer, get nothing.
        if (!tags.contains("sonic") || !(player instanceof ServerPlayer self)) return 0.0;
        long now = self.m_9236_().m_46467_();
        List<ServerPlayer> candidates = new ArrayList<>(Parties.alliedPlayers(self));
        candidates.add(self);
        for (ServerPlayer ally : candidates) {
            Long at = LAST_PERFORMANCE.get(ally.m_20148_());
            // Same level is tested before distance, since a distance across levels does not apply.
            if (at != null && now - at <= 200L && ally.m_9236_() == self.m_9236_()
                    && ally.m_20270_(self) <= 16.0
                    && !CharacterService.compiled(ally)
                            .featuresOfType("pathcraft:countersong_perform").findAny().isEmpty()) {
                return COUNTERSONG;
            }
        }
        return 0.0;
    }

    /** Villager standing: the summed percents of all {@code pathcraft:villager_standing} features,
     *  capped at 0.5. */
    public static double standing(CompiledCharacter compiled) {
        // Summed, then capped: percents 0.3 and 0.4 give 0.5, not 0.7.
        return Math.min(0.5, compiled.featuresOfType("pathcraft:villager_standing")
                .mapToDouble(f -> f.number("percent", 0.0)).sum());
    }

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || event.getHand() != InteractionHand.MAIN_HAND && event.getHand() != InteractionHand.OFF_HAND) return;
        ItemStack held = event.getItemStack();
        // Only a goat horn off cooldown that carries an instrument tag performs.
        if (!held.m_150930_(Items.f_220219_) || player.m_36335_().m_41519_(held.m_41720_())
                || held.m_41783_() == null || !held.m_41783_().m_128441_("instrument")) return;
        Result result = perform(player);
        // Only running out of uses is shown to the player. Other results stay silent.
        if (result == Result.NO_USES) player.m_5661_(Component.m_237115_("pathcraft.perform.no_uses"), true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // This also resets the in-memory cooldowns and performance time, so they start fresh on
        // the next login.
        LAST_SHOUT.remove(event.getEntity().m_20148_());
        LAST_CALL.remove(event.getEntity().m_20148_());
        LAST_PERFORMANCE.remove(event.getEntity().m_20148_());
    }

    private SocialSkills() {}
}
