package co.elberio.PathCraft.character;

import co.elberio.PathCraft.bard.Performance;
import co.elberio.PathCraft.model.CompiledCharacter;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player turning a granted toggle on or off — always honest about why not.
 */
public final class ToggleService {
    /** Every toggle the character currently holds, defaults and all. */
    public static List<String> available(ServerPlayer player) {
        return CharacterService.compiled(player).toggleKeys();
    }

    /**
     * Flips (or, when {@code to} is given, sets) a toggle. Returns the refusal words if it cannot be
     * honoured — an unknown key, or a refusal from the performance rules — and empty on success.
     */
    public static List<String> set(ServerPlayer player, String key, Boolean to) {
        // Unknown keys are refused before any toggle state is read or changed.
        if (!available(player).contains(key)) {
            return List.of("you have no toggle called " + key);
        }
        PlayerCharacter character = CharacterEvents.of(player);
        // A null "to" flips the current state.
        boolean on = to == null ? !character.toggled(key) : to;
        // Only switching on is checked against the performance rules; switching off is never
        // refused.
        if (on) {
            Optional<String> refusal = Performance.refusal(player, key);
            if (refusal.isPresent()) {
                // The refusal string is used as a translation key. The player sees it on the
                // action bar, and the caller gets the resolved text.
                Component words = Component.m_237115_(refusal.get());
                player.m_5661_(words, true);
                return List.of(words.getString());
            }
        }
        character.setToggle(key, on);
        if ("vital_strike".equals(key)) CharacterEffects.apply(player);
        // Turning one toggle on turns off the others declared in the same group.
        if (on) {
            CompiledCharacter cc = CharacterService.compiled(player);
            // The group comes from the first toggle feature carrying this key. With no group, no
            // other toggle is touched.
            String group = cc.featuresOfType("pathcraft:toggle")
                    .filter(f -> f.string("key").filter(key::equals).isPresent())
                    .findFirst().flatMap(f -> f.string("group")).orElse(null);
            if (group != null) {
                // Others in the group are switched off silently; only the requested toggle is
                // announced.
                cc.featuresOfType("pathcraft:toggle")
                        .filter(f -> f.string("group").filter(group::equals).isPresent())
                        .forEach(f -> f.string("key").filter(k -> !k.equals(key))
                                .ifPresent(k -> character.setToggle(k, false)));
            }
        }
        player.m_5661_(
                Component.m_237110_(on ? "pathcraft.toggle.on" : "pathcraft.toggle.off", new Object[]{name(key)}), true);
        return List.of();
    }

    /** A toggle's words: its key as a name, with an override slot for ones that already have one. */
    public static Component name(String key) {
        // "power_attack" becomes "Power Attack". Empty parts are skipped, so "a__b" becomes "A B".
        // This text is the fallback when no translation exists for the key.
        StringBuilder pretty = new StringBuilder();
        for (String part : key.split("_")) {
            if (part.isEmpty()) continue;
            pretty.append(pretty.length() > 0 ? " " : "").append(Character.toUpperCase(part.charAt(0)))
                    .append(part.substring(1));
        }
        return Component.m_264568_("pathcraft.toggle.name." + key, pretty.toString());
    }

    private ToggleService() {}
}
