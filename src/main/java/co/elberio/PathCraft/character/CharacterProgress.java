package co.elberio.PathCraft.character;

import co.elberio.PathCraft.PathCraft;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.model.LevelPlanner;
import co.elberio.PathCraft.rules.Experience;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Converts accumulated XP into applied level-ups, per the player's auto-level policy.
 */
public final class CharacterProgress {
    /** The level earned XP has reached, regardless of how many have been applied. */
    public static int earnedLevel(PlayerCharacter character) {
        // Bounded by the configured level cap, however much XP there is.
        return Experience.levelForXp(character.xp(), PathCraftConfig.LEVEL_CAP.get());
    }

    /** Levels the player may take but hasn't. */
    public static int pendingLevels(PlayerCharacter character) {
        CharacterSheet sheet = character.sheet();
        // Clamped at 0 for a sheet already above its earned level, and 0 when there is no sheet.
        return sheet == null ? 0 : Math.max(0, earnedLevel(character) - sheet.level());
    }

    /**
     * Adds XP earned. Applies pending levels when auto-level is on; otherwise only
     * counts them toward pending. Returns XP actually granted (0 if no character yet).
     */
    public static long addXp(ServerPlayer player, long amount) {
        PlayerCharacter character = CharacterEvents.of(player);
        if (!character.hasSheet() || amount <= 0) return 0;
        character.setXp(character.xp() + amount);
        // Both the player's own setting and the server config must allow auto-levelling.
        if (character.autoLevel() && PathCraftConfig.AUTO_LEVEL.get()) {
            takePendingLevels(player);
        } else if (pendingLevels(character) > 0) {
            // The message names the earned level, not the count of pending levels.
            player.m_213846_(Component.m_237110_("pathcraft.levelup.waiting", earnedLevel(character)));
        }
        return amount;
    }

    /** Applies every earned level the player hasn't taken yet, returning how many. */
    public static int takePendingLevels(ServerPlayer player) {
        PlayerCharacter character = CharacterEvents.of(player);
        int taken = 0;
        // Each successful level-up raises the sheet level and shrinks this count. A failed one
        // breaks out, so the loop can't spin.
        while (pendingLevels(character) > 0) {
            // Re-read on every pass because levelling up replaces the sheet.
            CharacterSheet sheet = character.sheet();
            String classId = classForNextLevel(character, sheet);
            CharacterSheet.LevelChoice choice = LevelPlanner.nextLevel(sheet, classId, PathCraftData.characters());
            List<String> problems = CharacterService.levelUp(player, choice);
            if (!problems.isEmpty()) {
                PathCraft.LOGGER.warn("Couldn't take level {} for {}: {}",
                        sheet.level() + 1, player.m_36316_().getName(), problems);
                break;
            }
            taken++;
            player.m_213846_(Component.m_237110_("pathcraft.levelup", character.sheet().level()));
        }
        if (taken > 0) {
            // Sent once after all levels are taken, not once per level.
            int[] left = unspentTotals(player);
            if (left[0] + left[1] + left[2] + left[3] > 0) {
                player.m_213846_(Component.m_237110_("pathcraft.levelup.choices",
                        left[0], left[1], left[2], left[3]));
            }
        }
        return taken;
    }

    /** The class for the next level: the banked preference if still valid, else the class of the last level. */
    private static String classForNextLevel(PlayerCharacter character, CharacterSheet sheet) {
        String chosen = character.nextClass();
        if (chosen != null && PathCraftData.characters().clazz(chosen).isPresent()) return chosen;
        // Requires the sheet to hold at least one level.
        return sheet.levels().get(sheet.levels().size() - 1).classId();
    }

    /** The summed unspent pool: {adventuringRanks, backgroundRanks, feats, talents}. */
    public static int[] unspentTotals(ServerPlayer player) {
        CharacterSheet sheet = CharacterEvents.of(player).sheet();
        int[] totals = new int[4];
        // All zeros when there is no character.
        if (sheet == null) return totals;
        for (LevelPlanner.Unspent u : LevelPlanner.unspent(sheet,
                PathCraftData.characters(), CharacterService.solo(player.f_8924_))) {
            totals[0] += u.adventuringRanks();
            totals[1] += u.backgroundRanks();
            // Bonus feat categories count toward the feat total.
            totals[2] += u.generalFeats() + u.bonusFeatCategories().size();
            totals[3] += u.talents();
        }
        return totals;
    }

    /** Whether taking another level in {@code classId} would pass gates now. */
    public static List<String> canTake(ServerPlayer player, String classId) {
        CharacterSheet sheet = CharacterEvents.of(player).sheet();
        if (sheet == null) return List.of("create a character first");
        // An empty list means the level can be taken.
        return CharacterRules.validateNextLevel(sheet,
                LevelPlanner.nextLevel(sheet, classId, PathCraftData.characters()),
                PathCraftData.characters(), CharacterService.solo(player.f_8924_));
    }

    private CharacterProgress() {
    }
}
