// Stand-in for Minecraft 1.20.1: DeathScreen, shown while the local player is dead; its Respawn button asks the
// server to respawn the player.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public DeathScreen() {
        super(Component.m_237115_("deathScreen.title"));
    }

    @Override
    protected void m_7856_() {
        // Only Respawn; Minecraft also shows the cause of death and a title-screen button.
        m_142416_(Button.m_253074_(Component.m_237115_("deathScreen.respawn"),
                b -> net.minecraftforge.client.ClientControl.respawn())
            .m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 72, 200, 20).m_253136_());
    }

    /** Escape does not close it: only respawning does. */
    @Override
    public boolean m_6913_() {
        return false;
    }
}
