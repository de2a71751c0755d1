package co.elberio.PathCraft.character;

import net.minecraft.server.level.ServerPlayer;

/**
 * Whether a player's compiled features grant immunity to a spell, matched by the full spell id or
 * by the part after its namespace.
 */
public final class Immunities {

    public static boolean to(ServerPlayer player, String spellId) {
        // "fire" matches "pathcraft:fire" through the ":" suffix rule, but not
        // "pathcraft:wildfire".
        return CharacterService.compiled(player).featuresOfType("pathcraft:immunity")
                .anyMatch(f -> f.string("effect")
                        .filter(e -> spellId.equals(e) || spellId.endsWith(":" + e)).isPresent());
    }

    private Immunities() {
    }
}
