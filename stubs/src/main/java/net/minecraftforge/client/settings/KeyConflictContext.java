// Stand-in for Minecraft Forge 47 (1.20.1): KeyConflictContext, where a key mapping is active.
package net.minecraftforge.client.settings;

/**
 * This enum has no isActive or conflicts methods, unlike Forge's.
 */
public enum KeyConflictContext {
    UNIVERSAL, GUI, IN_GAME
}
