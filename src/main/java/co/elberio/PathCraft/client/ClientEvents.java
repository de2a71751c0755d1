package co.elberio.PathCraft.client;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.network.ClientRates;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side events: the hand-off into creation, the hotkeys and the overlay.
 */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class ClientEvents {

    /**
     * Once the sheet arrives for a player with no character, hand them into the
     * creator. Deferred a little so it never pops over join/loading screens.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in two phases; acting only at END runs this once per tick.
        if (event.phase != TickEvent.Phase.END) { return; }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) { return; }
        if (ClientHandlers.offerPending
                && minecraft.f_91080_ == null
                && minecraft.f_91074_.f_19797_ > 20) {
            // Cleared before the sheet check, so the offer is used once even when a sheet already
            // exists.
            ClientHandlers.offerPending = false;
            if (!CharacterEvents.of(minecraft.f_91074_).hasSheet()) {
                minecraft.m_91152_(new CreationScreen());
            }
        }

        // The hotkeys open screens only when none is open.
        while (Keys.CHARACTER.m_90859_()) {
            if (minecraft.f_91080_ == null) {
                minecraft.m_91152_(CharacterEvents.of(minecraft.f_91074_).hasSheet()
                        ? new CharacterScreen() : new CreationScreen());
            }
        }
        while (Keys.SPELLS.m_90859_()) {
            if (minecraft.f_91080_ == null
                    && CharacterEvents.of(minecraft.f_91074_).hasSheet()) {
                minecraft.m_91152_(new ActionListScreen());
            }
        }

        // Refresh the HUD once a second rather than every frame.
        if (minecraft.f_91074_.f_19797_ % 20 == 0) {
            Hud.refresh(minecraft.f_91074_);
        }
    }

    /**
     * A new session must not show the previous world's client-side state, so
     * it is cleared on login and logout.
     */
    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        forgetWorld();
        // Tell the fresh connection what the local configuration says.
        FeedbackSettings.send();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        forgetWorld();
    }

    /**
     * Every client-side mirror is reset here; a new one needs adding to this list.
     */
    static void forgetWorld() {
        LockMarks.clear();
        StudyMemory.clear();
        ClientCompanions.clear();
        ClientForms.clear();
        Nameplates.clear();
        // Zeroes the danger reading rather than clearing it.
        DangerReading.update(0, 0);
        PartyFrames.clear();
        DetectionBars.clear();
        TradePreviewPanel.clear();
        ClientRates.reset();
    }

    private ClientEvents() {}
}
