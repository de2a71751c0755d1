// Stand-in for Minecraft Forge 47 (1.20.1): KeyConflictContext, declared as the mod calls it.
package net.minecraftforge.client.settings;

public enum KeyConflictContext {
    ;
}
