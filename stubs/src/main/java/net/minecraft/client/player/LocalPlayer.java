// Stand-in for Minecraft 1.20.1: LocalPlayer, the client's copy of the player at the keyboard.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.Pose;

public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** isMovingSlowly: crouching, or crawling out of water. */
    public boolean m_108635_() {
        return m_6047_() || m_20089_() == Pose.SWIMMING && !m_20069_();
    }

    /** closeContainer: the server closes its menu, then the client its copy and the screen. */
    @Override
    public void m_6915_() {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        // Minecraft sends a close packet naming the menu id; here the server's menu is closed
        // directly.
        if (connection != null) connection.serverPlayer().m_6915_();
        clientSideCloseContainer();
    }

    /** clientSideCloseContainer: back to the inventory menu (the server posts the close event, not the client). */
    public void clientSideCloseContainer() {
        f_36096_ = f_36095_;
        Minecraft.m_91087_().m_91152_(null);
    }
}
