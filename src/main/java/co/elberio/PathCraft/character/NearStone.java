package co.elberio.PathCraft.character;

import co.elberio.PathCraft.model.FeatureSpec;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Whether a player is near natural rock: any block tagged {@code pathcraft:natural_rock} within
 * reach counts. Recomputed about once a second and exposed as a marker feature.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class NearStone {

    public static final TagKey<Block> ROCK = TagKey.m_203882_(Registries.f_256747_,
            new ResourceLocation("pathcraft", "natural_rock"));
    /** Reach in blocks around the player (one more upward). */
    public static final int REACH = 2;

    private static final Map<UUID, Boolean> NEAR = new ConcurrentHashMap<>();
    private static final List<FeatureSpec> MARKER = List.of(
            new FeatureSpec("pathcraft:near_stone", marker()));

    private static JsonObject marker() {
        JsonObject o = new JsonObject();
        o.addProperty("type", "pathcraft:near_stone");
        return o;
    }

    /** The marker feature for this player, or nothing. */
    public static List<FeatureSpec> features(Player player) {
        // A missing entry (not scanned yet, or logged out) counts as not near. Every near player
        // gets the same shared MARKER list.
        return Boolean.TRUE.equals(NEAR.get(player.m_20148_())) ? MARKER : List.of();
    }

    /** Whether natural rock lies within reach of the player right now. */
    public static boolean look(Player player) {
        BlockPos at = player.m_20183_();
        // The box spans -2..+2 on x and z and -2..+3 on y: 5 × 6 × 5 = 150 positions, scanned
        // until the first match.
        for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-REACH, -REACH, -REACH),
                at.m_7918_(REACH, REACH + 1, REACH))) {
            if (player.m_9236_().m_8055_(pos).m_204336_(ROCK)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value holds only until the next once-a-second recompute overwrites it.
     */
    public static void set(Player player, boolean near) {
        NEAR.put(player.m_20148_(), near);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Once a second at offset 5. The player is not limited to ServerPlayer, so any side that
        // fires the event updates the map.
        if (event.phase != TickEvent.Phase.END || event.player.f_19797_ % 20 != 5) {
            return;
        }
        NEAR.put(event.player.m_20148_(), look(event.player));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        NEAR.remove(event.getEntity().m_20148_());
    }

    private NearStone() {
    }
}
