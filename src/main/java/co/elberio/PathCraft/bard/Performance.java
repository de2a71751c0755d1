package co.elberio.PathCraft.bard;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.RageRules;
import co.elberio.PathCraft.spell.Fascinate;
import co.elberio.PathCraft.spell.SpellEffects;
import co.elberio.PathCraft.spell.SpellService;

import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Bardic performance — a bard's ongoing performance, held as a toggle.
 *
 * <p>Performance rounds are a pool (base + per class level, plus the Charisma
 * modifier), and an instrument has to be held — without one in hand the
 * performance stops.
 *
 * <p>Every tick a performance runs, it (re)applies the kind's spell effect.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Performance {

    /**
     * Pool key for performance use; each tick call charges 20 to it.
     */
    public static final String USED = "performance_ticks";
    /**
     * A kind's toggle key is this prefix plus the kind, e.g. "perform_" + "inspire"; current()
     * strips it off again.
     */
    public static final String PREFIX = "perform_";
    public static final String GROUP = "performance";
    /** what a bard holds to perform */
    public static final TagKey<Item> INSTRUMENTS =
        TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("pathcraft", "bard_instruments"));

    private Performance() {}

    public static Optional<FeatureSpec> feature(CompiledCharacter c) {
        return c.featuresOfType("pathcraft:bardic_performance").findFirst();
    }

    /** Performance rounds: base + per-level (+Cha), plus any extra_performance features. */
    public static int rounds(CompiledCharacter c) {
        var feature = feature(c);
        if (feature.isEmpty()) return 0;
        // Levels in the class the feature names (bard by default); 0 when the character has none.
        int level = c.classLevels().getOrDefault(feature.get().string("class").orElse("pathcraft:bard"), 0);
        int cha = Abilities.modifier(CharacterRules.abilityScore(c, Ability.CHA));
        // Feature defaults: 4 base rounds, 2 more per level.
        int base = RageRules.rounds(level, cha, feature.get().integer("rounds_base", 4),
            feature.get().integer("rounds_per_level", 2));
        // Each extra_performance feature adds its rounds, 6 when unset; two bare ones add 12.
        int extra = c.featuresOfType("pathcraft:extra_performance")
            .mapToInt(f -> f.integer("rounds", 6)).sum();
        return base + extra;
    }

    public static int roundsLeft(ServerPlayer player) {
        CompiledCharacter c = CharacterService.compiled(player);
        return RageRules.roundsLeft(rounds(c), CharacterEvents.of(player).poolUsed(USED));
    }

    public static boolean holdsInstrument(Player player) {
        for (var hand : InteractionHand.values()) {
            if (player.m_21120_(hand).m_204117_(INSTRUMENTS)) return true;
        }
        return false;
    }

    /** The key of the kind currently performed, or empty. */
    public static Optional<String> current(Player player) {
        // Only the first performance toggle found counts; with several on, which wins depends on
        // the toggle set's order.
        return CharacterEvents.of(player).toggles().stream()
            .filter(k -> k.startsWith(PREFIX))
            .map(k -> k.substring(PREFIX.length()))
            .findFirst();
    }

    /** Refuses a performance toggle: no instrument in hand, or no rounds left. */
    public static Optional<String> refusal(ServerPlayer player, String key) {
        // Keys without the prefix are no performance and are never refused here.
        if (!key.startsWith(PREFIX)) return Optional.empty();
        if (!holdsInstrument(player)) return Optional.of("pathcraft.performance.no_instrument");
        CompiledCharacter c = CharacterService.compiled(player);
        // Same ticksLeft test as tick(), so a toggle allowed here is not stopped on the next tick
        // for want of rounds.
        if (RageRules.ticksLeft(rounds(c), CharacterEvents.of(player).poolUsed(USED)) <= 0) {
            return Optional.of("pathcraft.performance.no_rounds");
        }
        return Optional.empty();
    }

    /** Stop performing (any kind), with an action-bar note when a reason is given. Safe when not performing. */
    public static void stop(ServerPlayer player, String reasonKey) {
        PlayerCharacter character = CharacterEvents.of(player);
        // Turns off every performance toggle, not only the current one.
        character.toggles().stream().filter(k -> k.startsWith(PREFIX))
            .forEach(k -> character.setToggle(k, false));
        Fascinate.forget(player);
        if (reasonKey != null) player.m_5661_(Component.m_237115_(reasonKey), true);
    }

    /**
     * One performance tick: validate (instrument in hand, rounds left), charge
     * the pool 20 ticks, and (re)apply the kind.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Once a second on the server, as the rage pool is ticked.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player
                && player.f_19797_ % 20 == 0) tick(player);
    }

    public static void tick(ServerPlayer player) {
        Optional<String> kind = current(player);
        if (kind.isEmpty()) {
            // Fascinate's record is cleared on every tick with no performance, not just when one
            // stops.
            Fascinate.forget(player);
            return;
        }
        CompiledCharacter c = CharacterService.compiled(player);
        Optional<FeatureSpec> feature = feature(c);
        // Stops quietly when the compiled character no longer offers this toggle key.
        if (feature.isEmpty() || !c.toggleKeys().contains(PREFIX + kind.get())) {
            stop(player, null); // not a bard, or the toggle went away
            return;
        }
        if (!holdsInstrument(player)) {
            stop(player, "pathcraft.performance.no_instrument");
            return;
        }
        PlayerCharacter character = CharacterEvents.of(player);
        // Checked before charging, so an empty pool stops the performance without another charge.
        if (RageRules.ticksLeft(rounds(c), character.poolUsed(USED)) <= 0) {
            stop(player, "pathcraft.performance.no_rounds");
            return;
        }
        character.usePool(USED, Integer.MAX_VALUE, 20);
        perform(player, kind.get(), c, classLevel(c, feature.get()));
    }

    /**
     * Apply the performed kind's spell (from its toggle feature, else
     * "pathcraft:" + kind), then show a note particle and play a tone.
     */
    static void perform(ServerPlayer player, String kind, CompiledCharacter c, int level) {
        // The spell comes from the toggle feature whose key matches this kind; without one it
        // falls back to "pathcraft:" + kind.
        String spellId = c.featuresOfType("pathcraft:toggle")
            .filter(f -> f.string("key").filter((PREFIX + kind)::equals).isPresent())
            .findFirst().flatMap(f -> f.string("spell")).orElse("pathcraft:" + kind);
        SpellDef spell = SpellService.spell(spellId);
        // An unknown spell applies nothing and also skips the particle and tone.
        if (spell == null) return;
        // Integer division: class level 5 with a Cha modifier of +3 gives DC 2 + 3 = 5.
        int dc = level / 2 + Abilities.modifier(CharacterRules.abilityScore(c, Ability.CHA));
        // Caster level is at least 1, even for class level 0.
        SpellEffects.apply(new SpellEffects.Context(player, spell, Math.max(1, level), 0, c, 1, dc));
        ServerLevel world = player.m_284548_();
        world.m_8767_(ParticleTypes.f_123758_, player.m_20185_(), player.m_20186_() + 2.1, player.m_20189_(),
            1, 0.3, 0.1, 0.3, 1.0);
        // A tone every second, stepping through a short melody by game time.
        int step = (int) ((player.m_9236_().m_46467_() / 20) % 8);
        int[] scale = {0, 2, 4, 7, 9, 7, 4, 2};
        // Scale entries are semitones; step 0 gives 2^(-12/12) = 0.5, step 3 (7) gives 2^(-5/12) ≈
        // 0.749.
        float pitch = (float) Math.pow(2.0, (scale[step] - 12) / 12.0); // one octave below the step's note
        world.m_5594_(null, player.m_20183_(), SoundEvents.f_12214_.get(),
            SoundSource.PLAYERS, 0.5f, pitch);
    }

    private static int classLevel(CompiledCharacter c, FeatureSpec feature) {
        return c.classLevels().getOrDefault(feature.string("class").orElse("pathcraft:bard"), 0);
    }
}
