/*
 * Holds PathCraft's client key mappings as static constants, all in one category: character and
 * spell sheet keys, nine Ctrl+number action slots built in a static block, a key that uses the
 * selected action, and two keys that step the action wheel.
 */
package co.elberio.PathCraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

import org.lwjgl.glfw.GLFW;

/** Client key bindings. */
public final class Keys {
    /**
     * The category translation key that every mapping here is grouped under.
     */
    public static final String CATEGORY = "key.categories.pathcraft";

    /** Character sheet. Default: C. */
    public static final KeyMapping CHARACTER = new KeyMapping("key.pathcraft.character",
            GLFW.GLFW_KEY_C, CATEGORY);
    /** Spell sheet. Default: V. */
    public static final KeyMapping SPELLS = new KeyMapping("key.pathcraft.spells",
            GLFW.GLFW_KEY_V, CATEGORY);
    /** Action slots. Default: Ctrl + 1 to 9. */
    public static final KeyMapping[] ACTION_SLOTS = new KeyMapping[9];
    static {
        // For i from 0 to 8 this builds "key.pathcraft.action_1" through "action_9". The key codes
        // are GLFW_KEY_1 + i, which relies on GLFW's number-key codes being consecutive. Each slot
        // needs the Control modifier and is active only in game.
        for (int i = 0; i < ACTION_SLOTS.length; i++) {
            ACTION_SLOTS[i] = new KeyMapping("key.pathcraft.action_" + (i + 1),
                    KeyConflictContext.IN_GAME, KeyModifier.CONTROL,
                    InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_1 + i, CATEGORY);
        }
    }
    /** Uses the selected action. Default: R. */
    public static final KeyMapping USE_SELECTED = new KeyMapping("key.pathcraft.action_use",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R, CATEGORY);
    /** Step the action wheel forward and back. */
    public static final KeyMapping WHEEL_NEXT = new KeyMapping("key.pathcraft.action_wheel_next",
            InputConstants.f_84822_.m_84873_(), CATEGORY);
    /**
     * This key has the same default as WHEEL_NEXT, since both take it from
     * InputConstants.f_84822_.
     */
    public static final KeyMapping WHEEL_BACK = new KeyMapping("key.pathcraft.action_wheel_back",
            InputConstants.f_84822_.m_84873_(), CATEGORY);

    /**
     * The class only holds constants, so no instance is made.
     */
    private Keys() {
    }
}
