// Stand-in for Minecraft Forge 47 (1.20.1): KeyModifier, declared as the mod calls it.
package net.minecraftforge.client.settings;

public enum KeyModifier {
    ;
}
