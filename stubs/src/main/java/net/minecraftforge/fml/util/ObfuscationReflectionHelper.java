// Stand-in for Minecraft Forge 47 (1.20.1): ObfuscationReflectionHelper, declared as the mod calls it.
package net.minecraftforge.fml.util;

public class ObfuscationReflectionHelper {
}
