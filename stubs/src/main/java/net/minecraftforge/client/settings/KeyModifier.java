// Stand-in for Minecraft Forge 47 (1.20.1): KeyModifier, a key that must be held with a mapping's key.
package net.minecraftforge.client.settings;

/**
 * This lacks Forge's isActive and matches methods.
 */
public enum KeyModifier {
    CONTROL(341, 345), SHIFT(340, 344), ALT(342, 346), NONE();

    private final int[] keys;

    KeyModifier(int... keys) {
        this.keys = keys;
    }

    public int[] keys() {
        return keys;
    }
}
