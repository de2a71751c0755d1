package co.elberio.PathCraft.character;

import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.SyncCharacterPacket;
import co.elberio.PathCraft.network.SyncDataPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps the client's copy of the data files and of the player's character
 * current.
 *
 * Characters are polled every half second (an NBT compare) and resent when
 * their serialized form changed since the last send. Datapack syncs, logins,
 * respawns and dimension changes send at once.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class CharacterSync {

    private CharacterSync() {}

    private static final int INTERVAL_TICKS = 10;
    /**
     * A transient flag folded into the synced tag: how the client learns,
     * on first login, that it should offer character creation.
     */
    public static final String OFFER_KEY = "offer_creation";
    /**
     * Keyed by player UUID; an entry is replaced on each send and dropped at logout.
     */
    private static final Map<UUID, CompoundTag> LAST_SENT = new HashMap<>();

    public static void send(ServerPlayer player) {
        send(player, CharacterEvents.of(player).serializeNBT());
    }

    /** The tag last sent to this player's client, without the creation offer flag. */
    public static Optional<CompoundTag> lastSent(UUID player) {
        return Optional.ofNullable(LAST_SENT.get(player));
    }

    private static void send(ServerPlayer player, CompoundTag tag) {
        LAST_SENT.put(player.m_20148_(), tag);
        PathCraftNetwork.sendCharacter(player, new SyncCharacterPacket(tag));
    }

    /** Forget the last sent tag when the player leaves. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_SENT.remove(event.getEntity().m_20148_());
    }

    /** Push the data files, then each player's character, after a datapack sync. */
    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        event.getPlayers().forEach(player -> {
            // Data files go first so the client has them before the character that refers to them.
            PathCraftNetwork.sendData(player, new SyncDataPacket(PathCraftData.syncedText()));
            send(player);
        });
    }

    /** Push the data files, then this player's character, at login. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PathCraftNetwork.sendData(player, new SyncDataPacket(PathCraftData.syncedText()));
            PlayerCharacter character = CharacterEvents.of(player);
            // The creation offer is made once, to a player without a character.
            if (!character.hasSheet() && !character.creationOffered()) {
                // Set before serializing, so the stored character records that the offer was made
                // and later logins skip it.
                character.setCreationOffered(true);
                CompoundTag offer = character.serializeNBT();
                // Remember the tag without the offer flag, so the next poll
                // does not resend it.
                LAST_SENT.put(player.m_20148_(), character.serializeNBT());
                // The flag goes only onto the sent tag, after the remembered tag was taken, so the
                // next poll compares against an unflagged tag and the offer is not repeated.
                offer.m_128379_(OFFER_KEY, true);
                PathCraftNetwork.sendCharacter(player, new SyncCharacterPacket(offer));
            } else {
                send(player);
            }
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            send(player);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            send(player);
        }
    }

    /** Every half second, resend the character if it changed since the last send. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // At 20 ticks a second, a multiple of 10 polls twice a second.
        if (player.f_19797_ % INTERVAL_TICKS != 0) return;
        CompoundTag now = CharacterEvents.of(player).serializeNBT();
        // A player with no entry compares against null and is always sent. An unchanged character
        // costs one serialize and compare per poll.
        if (!now.equals(LAST_SENT.get(player.m_20148_()))) {
            send(player, now);
        }
    }
}
