// Stand-in for Minecraft 1.20.1: MultiPlayerGameMode, the client's requests to the server about its menus.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

public class MultiPlayerGameMode {
    /** handleInventoryButtonClick: the server's open menu with this id handles the button, whose id
     *  travels as one signed byte. */
    public void m_105208_(int containerId, int buttonId) {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        // Minecraft also sends the container id as a byte.
        if (connection != null) connection.clickMenuButton(containerId, (byte) buttonId);
    }
}
