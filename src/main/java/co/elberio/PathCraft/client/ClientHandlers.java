package co.elberio.PathCraft.client;

import co.elberio.PathCraft.character.CharacterEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

/** Client-side packet handlers. */
public final class ClientHandlers {

    /** Whether the next tick may open the creator (see {@link ClientEvents}). */
    static volatile boolean offerPending;

    public static void character(CompoundTag tag) {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no player the tag is dropped, offer flag included.
        if (minecraft.f_91074_ != null) {
            CharacterEvents.of(minecraft.f_91074_).deserializeNBT(tag);
            // Only ever set here and cleared by ClientEvents; a tag without the key leaves a
            // pending offer as it is.
            if (tag.m_128471_("offer_creation")) {
                offerPending = true;
            }
        }
    }

    private ClientHandlers() {}
}
