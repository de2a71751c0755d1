package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.SkillDef;
import co.elberio.PathCraft.model.SkillRates;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

/**
 * Skill rates and feature unlocks read off a compiled character. A skill's rate multiplies off
 * {@link CompiledCharacter#skillBonus} through the rates its {@link SkillDef} declares.
 */
public final class SkillService {
    /**
     * Skill ids looked up in PathCraftData. An id with no skill there falls through to the neutral
     * rate of 1.0.
     */
    public static final String MINING = "pathcraft:profession_mining";
    public static final String WOODCUTTING = "pathcraft:profession_woodcutting";
    public static final String ACROBATICS = "pathcraft:acrobatics";
    public static final String STEALTH = "pathcraft:stealth";
    public static final String DIPLOMACY = "pathcraft:diplomacy";
    public static final String ATHLETICS = "pathcraft:athletics";
    public static final String FLY = "pathcraft:fly";
    public static final String SURVIVAL = "pathcraft:survival";
    public static final String FARMER = "pathcraft:profession_farmer";
    public static final String HANDLE_ANIMAL = "pathcraft:handle_animal";
    public static final String ANGLER = "pathcraft:profession_angler";

    /**
     * The player's current multiplier for {@code featureType} at the configured pivot, or 1.0 if the
     * skill is unknown or declares no such rate.
     */
    public static double rate(Player player, String skillId, String featureType) {
        // Looks up the compiled character on every call. A caller already holding one can use the
        // other overload.
        return rate(CharacterService.compiled(player), skillId, featureType);
    }

    /**
     * The same rate for an already compiled character.
     */
    public static double rate(co.elberio.PathCraft.model.CompiledCharacter compiled, String skillId,
                              String featureType) {
        var skill = PathCraftData.characters().skill(skillId);
        // An unknown skill, or a skill with no rate for featureType, gives 1.0, so multiplying by
        // it changes nothing.
        if (skill.isEmpty()) return 1.0;
        // The pivot is read from config on each call, so a changed pivot applies from the next
        // call.
        return SkillRates.multiplier(skill.get(), featureType, compiled.skillBonus(skillId), PathCraftConfig.pivot())
                .orElse(1.0);
    }

    /** The first compiled feature of {@code featureType}, if the character has one. */
    public static java.util.Optional<FeatureSpec> unlock(CompiledCharacter compiled, String featureType) {
        // When several features share the type, only the first is returned.
        return compiled.featuresOfType(featureType).findFirst();
    }

    private SkillService() {}
}
