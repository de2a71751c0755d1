// Stand-in for Minecraft 1.20.1: I18n, declared as the mod calls it.
package net.minecraft.client.resources.language;

public class I18n {
}
