// Stand-in for Minecraft Forge 47 (1.20.1): KeyModifier, a key that must be held with a mapping's key.
package net.minecraftforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

public enum KeyModifier {
    CONTROL(341, 345), SHIFT(340, 344), ALT(342, 346), NONE();

    private final int[] keys;

    KeyModifier(int... keys) {
        this.keys = keys;
    }

    public boolean isActive() {
        for (int key : keys) if (InputConstants.held(key)) return true;
        return keys.length == 0;
    }

    public int[] keys() {
        return keys;
    }
}
