package co.elberio.PathCraft.character;

import co.elberio.PathCraft.PathCraft;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.item.CurioFeatures;
import co.elberio.PathCraft.item.HideSets;
import co.elberio.PathCraft.item.ItemAbilities;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.ArmorEnvironment;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.QuickBuild;
import co.elberio.PathCraft.model.StatCompiler;
import co.elberio.PathCraft.rules.StatBlock;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The character builder's server-side logic. A rejected change is returned
 * as a list of reasons rather than thrown; an empty list means it was applied.
 */
public final class CharacterService {

    /**
     * Static entry points only; never instantiated.
     */
    private CharacterService() {}

    /** Whether the configured party mode counts this server as solo. */
    public static boolean solo(MinecraftServer server) {
        return PathCraftConfig.PARTY_MODE.get()
                .isSolo(server.m_129792_(), server.m_6992_());
    }

    /**
     * The player's compiled character, recompiled fresh from the sheet and
     * the currently loaded data. A character the current data can no longer
     * hold plays as a commoner, with a log line rather than a crash.
     */
    public static CompiledCharacter compiled(Player player) {
        PlayerCharacter character = CharacterEvents.of(player);
        CharacterSheet sheet = character.sheet();
        ArmorEnvironment armor = ArmorService.environment(player);
        if (sheet != null) {
            try {
                // Temporary features: active buffs, worn items, hide sets and curios.
                var temporary = new java.util.ArrayList<FeatureSpec>(
                        BuffService.activeFeatures(character, player.m_9236_().m_46467_()));
                temporary.addAll(ItemAbilities.worn(player));
                temporary.addAll(HideSets.features(player));
                temporary.addAll(CurioFeatures.worn(player));
                // One fallen marker per lapsed class.
                character.fallen().keySet().forEach(class_ ->
                    temporary.add(co.elberio.PathCraft.paladin.Fallen.marker(class_)));
                // Classes locked by worn armor are marked the same way, once each.
                co.elberio.PathCraft.druid.ArmorLock.lockedClasses(player).stream()
                    .filter(k -> !character.fallenFrom(k))
                    .forEach(class_ -> temporary.add(co.elberio.PathCraft.paladin.Fallen.marker(class_)));
                // Contextual features depending on where the player is and what is near.
                temporary.addAll(co.elberio.PathCraft.ranger.FavoredTerrain.features(player));
                temporary.addAll(NearStone.features(player));
                temporary.addAll(co.elberio.PathCraft.wizard.Familiars.features(player));
                // The whole sheet is recompiled on every call, so a change to buffs, worn items or
                // surroundings shows at the next call with nothing cached to clear.
                return StatCompiler.compile(sheet, PathCraftData.characters(),
                        armor, temporary);
            } catch (StatCompiler.InvalidSheetException e) {
                PathCraft.LOGGER.warn("{}'s character doesn't fit the loaded data ({}); playing as a Commoner",
                        player.m_36316_().getName(), e.getMessage());
            }
        }
        // Reached both with no sheet and with a sheet the data rejects; the level comes from
        // effectiveLevel, not from the sheet.
        return commoner(character.effectiveLevel(), armor);
    }

    /** The baseline for a player without a usable sheet, at the given level and armor. */
    private static CompiledCharacter commoner(int level, ArmorEnvironment armor) {
        // A null race id is what makes describe print "Commoner".
        return new CompiledCharacter(
            StatBlock.commoner(level, armor.armorPoints(), armor.armorToughness()),
            null, Map.of(), Map.of(), List.of(), Set.of(), Set.of(), false, 1.0,
            List.of(), armor);
    }

    // ---- Mutations (server-authoritative) --------------------------------

    /**
     * Installs a character if this world accepts it, and fills health to the
     * new maximum. Returns the reasons for refusal, empty on success.
     */
    public static List<String> setSheet(ServerPlayer player, CharacterSheet sheet) {
        // Every reason is gathered, not just the first, so the player sees all problems at once.
        // The level cap and point buy come from the config at call time.
        List<String> reasons = new java.util.ArrayList<>(CharacterRules.validateSheet(sheet,
            PathCraftData.characters(),
            PathCraftConfig.POINT_BUY.get(),
            PathCraftConfig.LEVEL_CAP.get(),
            solo(player.f_8924_)));
        // The world may forbid a philosophy in place of a deity.
        if (sheet.faith() != null && sheet.faith().philosophy()
                && !PathCraftConfig.ALLOW_PHILOSOPHIES.get()) {
            reasons.add("this world does not allow a philosophy in place of a deity");
        }
        if (reasons.isEmpty()) {
            PlayerCharacter character = CharacterEvents.of(player);
            character.setSheet(sheet);
            // Experience never falls below what the sheet's level requires.
            character.setXp(Math.max(
                character.xp(),
                co.elberio.PathCraft.rules.Experience.xpForLevel(sheet.level())));
            CharacterEvents.mirror(player);
            // Runs after the sheet is stored and mirrored, so the value it reads reflects the new
            // character.
            player.m_21153_(player.m_21233_());
        }
        return reasons;
    }

    /** The same rule set for a faith change. */
    public static List<String> setFaith(ServerPlayer player, CharacterSheet.Faith faith) {
        CharacterSheet sheet = CharacterEvents.of(player).sheet();
        if (sheet == null) return List.of("create a character first");
        List<String> reasons = new java.util.ArrayList<>(
            CharacterRules.validateFaith(sheet.withFaith(faith), PathCraftData.characters()));
        // A null faith skips the philosophy check and is judged by validateFaith alone.
        if (faith != null && faith.philosophy()
                && !PathCraftConfig.ALLOW_PHILOSOPHIES.get()) {
            reasons.add("this world does not allow a philosophy in place of a deity");
        }
        if (reasons.isEmpty()) {
            CharacterEvents.of(player).setSheet(sheet.withFaith(faith));
            CharacterEvents.mirror(player);
        }
        return reasons;
    }

    /**
     * Choosing a faith the first time: refused if one is already held, if
     * none is given, or if none of the character's classes follows a deity.
     */
    public static List<String> chooseFaith(ServerPlayer player, CharacterSheet.Faith faith) {
        CharacterSheet sheet = CharacterEvents.of(player).sheet();
        if (sheet == null) return List.of("create a character first");
        if (sheet.faith() != null) {
            return List.of("you already follow a faith, and changing it is a matter for retraining");
        }
        if (faith == null) return List.of("choose a deity or a philosophy");
        // Checked after the null checks, so an empty choice is reported before the class test.
        if (!CharacterRules.needsFaith(sheet, PathCraftData.characters())) {
            return List.of("none of your classes follows a deity");
        }
        // Passes through setFaith, so the rules and the philosophy setting still apply to a first
        // choice.
        return setFaith(player, faith);
    }

    /** Arcane, the same rule set. */
    public static List<String> setArcane(ServerPlayer player, CharacterSheet.Arcane arcane) {
        CharacterSheet sheet = CharacterEvents.of(player).sheet();
        if (sheet == null) return List.of("create a character first");
        List<String> reasons = new java.util.ArrayList<>(
            CharacterRules.validateArcane(sheet.withArcane(arcane), PathCraftData.characters()));
        if (reasons.isEmpty()) {
            CharacterEvents.of(player).setSheet(sheet.withArcane(arcane));
            CharacterEvents.mirror(player);
        }
        return reasons;
    }

    /**
     * Choosing a school the first time. The same three refusals as the
     * faith choice: one already held, none given, or no class that follows one.
     */
    public static List<String> chooseArcane(ServerPlayer player, CharacterSheet.Arcane arcane) {
        CharacterSheet sheet = CharacterEvents.of(player).sheet();
        if (sheet == null) return List.of("create a character first");
        if (sheet.arcane() != null) {
            return List.of("you already follow a school, and changing it is a matter for retraining");
        }
        if (arcane == null) return List.of("choose a school, or be a universalist");
        if (!CharacterRules.needsSchool(sheet, PathCraftData.characters())) {
            return List.of("none of your classes follows a school");
        }
        return setArcane(player, arcane);
    }

    public static List<String> levelUp(ServerPlayer player, CharacterSheet.LevelChoice choice) {
        PlayerCharacter character = CharacterEvents.of(player);
        CharacterSheet sheet = character.sheet();
        if (sheet == null) return List.of("create a character first");
        // The cap is tested before validation, so a capped character gets only this one reason.
        if (sheet.level() >= PathCraftConfig.LEVEL_CAP.get()) {
            return List.of("the level cap is " + PathCraftConfig.LEVEL_CAP.get());
        }
        List<String> reasons = CharacterRules.validateNextLevel(
            sheet, choice, PathCraftData.characters(), solo(player.f_8924_));
        if (reasons.isEmpty()) {
            // Read before the sheet changes; only the difference after mirroring is healed. A
            // level that adds nothing heals zero.
            float before = player.m_21233_();
            character.setSheet(sheet.withLevel(choice));
            CharacterEvents.mirror(player);
            // Heal by the health the new level added.
            CharacterEffects.healBy(player, player.m_21233_() - before);
        }
        return reasons;
    }

    /**
     * Replaces the choice made at an existing character level and
     * revalidates the whole amended sheet.
     */
    public static List<String> amendLevel(ServerPlayer player, int characterLevel, CharacterSheet.LevelChoice choice) {
        PlayerCharacter character = CharacterEvents.of(player);
        CharacterSheet sheet = character.sheet();
        // A missing sheet and a level outside 1 to the current level give the same message; level
        // 1 is the first amendable level.
        if (sheet == null || characterLevel < 1 || characterLevel > sheet.level()) {
            return List.of("there is no level " + characterLevel + " to change");
        }
        CharacterSheet amended = co.elberio.PathCraft.model.LevelPlanner.amend(sheet, characterLevel, choice);
        // The whole amended sheet is checked against the same rules as setSheet, because a choice
        // at one level can affect the levels after it.
        List<String> reasons = CharacterRules.validateSheet(amended, PathCraftData.characters(),
            PathCraftConfig.POINT_BUY.get(), PathCraftConfig.LEVEL_CAP.get(), solo(player.f_8924_));
        if (reasons.isEmpty()) {
            float before = player.m_21233_();
            character.setSheet(amended);
            CharacterEvents.mirror(player);
            CharacterEffects.healBy(player, player.m_21233_() - before);
        }
        return reasons;
    }

    /**
     * Builds a whole character from a race, class and level, then installs
     * it through the normal validated write.
     */
    public static List<String> quickBuild(
            ServerPlayer player, String race, Ability raceBonus,
            String clazz, int level) {
        int cap = PathCraftConfig.LEVEL_CAP.get();
        // Only the upper bound is checked here; other level values are left to QuickBuild to
        // refuse.
        if (level > cap) return List.of("the level cap is " + cap);
        CharacterSheet sheet;
        try {
            sheet = QuickBuild.build(race, raceBonus, clazz, level,
                solo(player.f_8924_), PathCraftData.characters());
        } catch (QuickBuild.Failure e) {
            return List.of(e.getMessage());
        }
        // Keep an existing faith and school where the new sheet still
        // accepts them.
        CharacterSheet.Faith faith = CharacterEvents.of(player).sheet() == null
            ? null : CharacterEvents.of(player).sheet().faith();
        // The old faith carries over only when the built sheet already has a faith slot and
        // validation accepts the old one there; otherwise the built sheet's own value stays.
        if (faith != null && sheet.faith() != null
                && CharacterRules.validateFaith(
                    sheet.withFaith(faith), PathCraftData.characters()).isEmpty()) {
            sheet = sheet.withFaith(faith);
        }
        CharacterSheet.Arcane arcane = CharacterEvents.of(player).sheet() == null
            ? null : CharacterEvents.of(player).sheet().arcane();
        if (arcane != null && sheet.arcane() != null
                && CharacterRules.validateArcane(
                    sheet.withArcane(arcane), PathCraftData.characters()).isEmpty()) {
            sheet = sheet.withArcane(arcane);
        }
        // Goes through setSheet, so the built sheet is validated again, the philosophy setting
        // applies, and experience and health are set as for any new sheet.
        return setSheet(player, sheet);
    }

    /** The one-line description everything prints: "Human Fighter 5" or "Gnome Fighter 5 / Cleric 2". */
    public static String describe(CompiledCharacter c) {
        if (c.raceId() == null) return "Commoner";
        StringBuilder text = new StringBuilder(titled(c.raceId()));
        String separator = " ";
        // Classes appear in the map's iteration order. The separator switches after the first
        // class, giving "Fighter 5 / Cleric 2".
        for (var e : c.classLevels().entrySet()) {
            text.append(separator).append(titled(e.getKey())).append(' ').append(e.getValue());
            separator = " / ";
        }
        return text.toString();
    }

    private static String titled(String id) {
        // Drops everything up to the first colon and turns underscores into spaces; only the first
        // letter is capitalised, so "pathcraft:half_elf" becomes "Half elf". An id without a colon
        // is used whole.
        String name = id.substring(id.indexOf(':') + 1).replace('_', ' ');
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** Clears the character and syncs the change. */
    public static void reset(ServerPlayer player) {
        CharacterEvents.of(player).clearCharacter();
        // Mirrored at once so the cleared state reaches the client.
        CharacterEvents.mirror(player);
    }
}
