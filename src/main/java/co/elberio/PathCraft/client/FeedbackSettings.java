package co.elberio.PathCraft.client;

import co.elberio.PathCraft.config.PathCraftClientConfig;
import co.elberio.PathCraft.network.FeedbackSettingsPacket;
import co.elberio.PathCraft.network.PathCraftNetwork;

import net.minecraft.client.Minecraft;

/**
 * Sends the client's feedback settings ({@link PathCraftClientConfig#SAVE_FEEDBACK} and
 * {@link PathCraftClientConfig#COMBAT_BREAKDOWN}) to the server.
 */
final class FeedbackSettings
{
    /** Pushes both current values; does nothing without a connection. */
    static void send()
    {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a connection nothing is sent or queued; both values always travel together.
        if (minecraft.m_91403_() != null)
        {
            PathCraftNetwork.sendFeedbackSettings(new FeedbackSettingsPacket(
                PathCraftClientConfig.SAVE_FEEDBACK.get(), PathCraftClientConfig.COMBAT_BREAKDOWN.get()));
        }
    }

    private FeedbackSettings() {}
}
