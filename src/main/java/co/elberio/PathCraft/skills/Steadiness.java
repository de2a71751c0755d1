package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.spell.ItemCasting;

import net.minecraft.server.level.ServerPlayer;

/**
 * Whether a player's steady hand is disturbed.
 */
public final class Steadiness {
    /** Threatened per {@link ItemCasting#threatened}, unless the character owns
     *  {@code pathcraft:steady_pick}. */
    public static boolean threatened(ServerPlayer player) {
        // ItemCasting is asked first, so the compiled-character lookup runs only for a threatened
        // player.
        return ItemCasting.threatened(player)
                && CharacterService.compiled(player).featuresOfType("pathcraft:steady_pick").findAny().isEmpty();
    }

    private Steadiness() {}
}
