package co.elberio.PathCraft.client;

import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.StudyRequestPacket;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * What the player has studied about entities, kept client-side in memory for the session. It is
 * forgotten on logout, when the cap is reached, or when the entity leaves the level.
 */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class StudyMemory {

    /** Cap on remembered entities. */
    public static final int MAX = 64;

    /** Eviction order is oldest-learned-first. */
    private static final Map<Integer, List<String>> LEARNED = new LinkedHashMap<>();

    /** The server said what this player has studied for the entity. Entries are replaced. */
    public static synchronized void learn(int entityId, List<String> spells) {
        // An empty answer leaves no entry at all, so the entity reads as unknown through of() and
        // does not count toward MAX.
        LEARNED.remove(entityId); // re-learning moves it to the fresh end of the order
        if (!spells.isEmpty()) {
            // The copy means later changes to the caller's list do not show here; List.copyOf also
            // rejects null elements.
            LEARNED.put(entityId, List.copyOf(spells));
        }
        // LinkedHashMap keeps insertion order, so the first key is always the oldest learned; one
        // entity past 64 evicts exactly one.
        while (LEARNED.size() > MAX) {
            LEARNED.remove(LEARNED.keySet().iterator().next());
        }
    }

    /** What this player knows about the entity this session. Empty if nothing, or forgotten. */
    public static synchronized List<String> of(int entityId) {
        return LEARNED.getOrDefault(entityId, List.of());
    }

    public static synchronized void clear() {
        LEARNED.clear();
        ASKED.clear();
    }

    /**
     * When each entity was last asked about, so the same entity is not re-asked too often.
     * Separate from {@link #LEARNED}, bounded and cleared with it.
     */
    private static final Map<Integer, Long> ASKED = new LinkedHashMap<>();
    private static final long ASK_AGAIN = 400;

    /** Ask the server about this entity, unless it was asked about recently. */
    public static synchronized void ask(int entityId, long gameTime) {
        Long last = ASKED.get(entityId);
        // Example: asked at 1000, the next request goes out no earlier than 1400. If gameTime runs
        // backwards, the difference is negative and stays suppressed until clear().
        if (last != null && gameTime - last < ASK_AGAIN) {
            return;
        }
        // put() on an existing key keeps its old position, so remove first to move it to the fresh
        // end.
        ASKED.remove(entityId);
        ASKED.put(entityId, gameTime);
        // Kept to 256 entries, oldest dropped; an entity dropped here can be asked about again at
        // once.
        while (ASKED.size() > MAX * 4) {
            ASKED.remove(ASKED.keySet().iterator().next());
        }
        PathCraftNetwork.sendStudyRequest(new StudyRequestPacket(entityId));
    }

    /** Forget an entity once it leaves the client level. */
    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_) {
            // Same monitor as the static synchronized methods, so this cannot interleave with
            // learn() or clear().
            synchronized (StudyMemory.class) {
                LEARNED.remove(event.getEntity().m_19879_());
            }
        }
    }

    /** Logging out is leaving the session. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    private StudyMemory() {
    }
}
