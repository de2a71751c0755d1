// Stand-in for Minecraft Forge 47 (1.20.1): ConfigScreenHandler, declared as the mod calls it.
package net.minecraftforge.client;

public class ConfigScreenHandler {
    public record ConfigScreenFactory(java.util.function.BiFunction<net.minecraft.client.Minecraft, net.minecraft.client.gui.screens.Screen, net.minecraft.client.gui.screens.Screen> screenFunction) {
    }
}
