// Stand-in for Minecraft 1.20.1: CommonComponents, shared button labels.
package net.minecraft.network.chat;

public class CommonComponents {
    /** GUI_DONE */
    public static final Component f_130655_ = Component.m_237115_("gui.done");
    /** GUI_BACK */
    public static final Component f_130660_ = Component.m_237115_("gui.back");
}
