package co.elberio.PathCraft.client;

import co.elberio.PathCraft.druid.WildShape;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client replication of players' wild-shape forms.
 */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class ClientForms {

    /** Forgets a player's form when they leave the client level. */
    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_
                && event.getEntity() instanceof Player player) {
            // Dropped by player id, so a later entity reusing the id does not inherit the form.
            WildShape.setRemote(player.m_19879_(), "");
        }
    }

    /** Applies a pushed form and refreshes the player's dimensions. */
    public static void update(int playerId, String entity) {
        // Stored before the refresh below, which depends on the form.
        WildShape.setRemote(playerId, entity);
        // The bounding box and eye height change with the form.
        Minecraft minecraft = Minecraft.m_91087_();
        // A push can arrive with no level loaded; the form is still recorded.
        if (minecraft.f_91073_ != null) {
            Entity player = minecraft.f_91073_.m_6815_(playerId);
            if (player != null) { player.m_6210_(); }
        }
    }

    public static void clear() {
        WildShape.clearRemote();
    }

    private ClientForms() {}
}
