// Stand-in for Minecraft 1.20.1: Tooltip, the text shown when a widget is hovered.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component text;

    private Tooltip(Component text) {
        this.text = text;
    }

    public static Tooltip m_257550_(Component text) {
        return new Tooltip(text);
    }

    public Component text() {
        return text;
    }
}
