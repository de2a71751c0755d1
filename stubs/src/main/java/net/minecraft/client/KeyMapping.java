// Stand-in for Minecraft 1.20.1 (with Forge's additions): KeyMapping, a named key binding with pending clicks.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping {
    /** Every mapping made, by name. */
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final KeyConflictContext context;
    private final KeyModifier modifier;
    private final InputConstants.Key key;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode,
            String category) {
        this(name, context, KeyModifier.NONE, type, keyCode, category);
    }

    public KeyMapping(String name, KeyConflictContext context, KeyModifier modifier, InputConstants.Type type,
            int keyCode, String category) {
        this.name = name;
        this.context = context;
        this.modifier = modifier;
        this.key = type.m_84895_(keyCode);
        this.category = category;
        ALL.put(name, this);
    }

    public String m_90860_() {
        return name;
    }

    /** The key's GLFW code. */
    public int keyCode() {
        return key.m_84873_();
    }

    public KeyModifier getKeyModifier() {
        return modifier;
    }

    /** consumeClick: true once for each press not yet handled. */
    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** setDown: pressing counts one click. */
    public void m_7249_(boolean down) {
        // A press counts as a click here, once per change from up to down, whereas Minecraft's
        // setDown only stores the state and clicks are counted by the static KeyMapping.click.
        if (down && !this.down) clicks++;
        this.down = down;
    }

    /** The key as the controls list shows it, e.g. "CTRL + 1". */
    public Component m_90863_() {
        String k = key.name();
        return Component.m_237113_(modifier == KeyModifier.NONE ? k : modifier.name() + " + " + k);
    }
}
