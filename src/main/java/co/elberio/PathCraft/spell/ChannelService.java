package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.rules.Abilities;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

/** Channel energy: a heal-or-harm burst drawn from a use pool rather than cast as a spell. It
 *  routes through the spell library as an instant effect, so the heal/harm rules apply to it,
 *  and it is blocked while the player is casting. */
public final class ChannelService {
    private ChannelService() {}

    /**
     * The pool key for channel uses; spending and checking both go through this name.
     */
    public static final String POOL = "channel_energy";

    /**
     * Outcomes of channel(): DONE spent a use, and none of the others spend one.
     */
    public enum Result { DONE, CANNOT, NO_USES, BUSY, NOTHING }

    /**
     * Only the first channel_energy feature counts; any further ones are ignored.
     */
    public static Optional<FeatureSpec> feature(CompiledCharacter compiled) {
        return compiled.featuresOfType("pathcraft:channel_energy").findFirst();
    }

    /** Uses: base + the keyed ability modifier + extra_channel grants. */
    public static int capacity(CompiledCharacter compiled) {
        return feature(compiled).map(f ->
                f.integer("uses_base", 3)
                        + Math.max(0, Abilities.modifier(CharacterRules.abilityScore(compiled, ability(f))))
                        + compiled.featuresOfType("pathcraft:extra_channel")
                        .mapToInt(g -> g.integer("uses", 2)).sum()).orElse(0);
    }

    private static Ability ability(FeatureSpec feature) {
        // An absent or unknown "ability" id falls back to Charisma.
        return Ability.byId(feature.string("ability").orElse("cha")).orElse(Ability.CHA);
    }

    /** The contributing level: the named class's levels plus the feature's offset, at least 1. */
    public static int classLevel(CompiledCharacter compiled, FeatureSpec feature) {
        // Levels come from "class", defaulting to pathcraft:cleric. A character without that class
        // counts 0 levels before the offset.
        int levels = compiled.classLevels().getOrDefault(
                feature.string("class").orElse("pathcraft:cleric"), 0);
        // The floor of 1 keeps a negative level_offset from giving a level below 1.
        return Math.max(1, levels + feature.integer("level_offset", 0));
    }

    /** The burst dice: 1 at 1st level, one more every second level. */
    public static int dice(int classLevel) {
        // Levels 1 and 2 give 1 die, 3 and 4 give 2, 9 gives 5. A level below 1 counts as 1.
        return (Math.max(1, classLevel) + 1) / 2;
    }

    /** A character channels negative energy while the negative_energy toggle is on. */
    public static boolean negative(PlayerCharacter character) {
        return character.toggled("negative_energy");
    }

    /** The burst DC: half the contributing level + the keyed modifier + improved_channel bonuses. */
    public static int dc(CompiledCharacter compiled, FeatureSpec feature, int classLevel) {
        return classLevel / 2
                + Abilities.modifier(CharacterRules.abilityScore(compiled, ability(feature)))
                + compiled.featuresOfType("pathcraft:improved_channel")
                .mapToInt(g -> g.integer("value", 2)).sum();
    }

    public static Result channel(ServerPlayer player) {
        CompiledCharacter compiled = CharacterService.compiled(player);
        Optional<FeatureSpec> feature = feature(compiled);
        // Lacking the feature takes precedence, so a non-channeller gets CANNOT even while
        // casting.
        if (feature.isEmpty()) return Result.CANNOT;
        if (CastService.casting(player)) return Result.BUSY;
        PlayerCharacter character = CharacterEvents.of(player);
        int max = capacity(compiled);
        if (character.poolUsed(POOL) >= max) return Result.NO_USES;
        FeatureSpec f = feature.get();
        // The "negative" or "positive" key names the spell id; a missing or unknown id ends as
        // CANNOT.
        SpellDef spell = SpellService.spell(f.string(negative(character)
                ? "negative" : "positive").orElse(""));
        if (spell == null) return Result.CANNOT;
        int classLevel = classLevel(compiled, f);
        SpellEffects.Context ctx = new SpellEffects.Context(player, spell, dice(classLevel), 0,
                compiled, 1.0, dc(compiled, f, classLevel));
        // The use is spent only after the effect acts, so a burst that touches nothing costs no
        // use.
        if (!SpellEffects.apply(ctx)) return Result.NOTHING;
        character.usePool(POOL, max, 1);
        return Result.DONE;
    }
}
