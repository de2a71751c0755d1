/*
 * Periodically sends each online player a party snapshot: party members get the other members'
 * frames and the leader every cycle, while players outside a party get an empty roster with the
 * inviter's name only when that picture changes. The server tick handler drives the cycle, pruning
 * lapsed invites before syncing. Two in-memory sets track who received a roster last cycle and
 * which inviter name each party-less player last saw. Logout and server stop clear this state
 * along with Parties' invitations.
 */
package co.elberio.PathCraft.party;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.character.PlayerNames;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.SyncPartyPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Pushes the party picture to clients: roster frames for party members, and
 * for players outside a party an empty roster carrying the name of whoever
 * has invited them.
 *
 * <p>Players not in a party are only sent an update when they just left a
 * party or when their pending invitation changed.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class PartyEvents {

    /** Ticks between syncs. */
    public static final int PERIOD = 20;

    /**
     * Players sent a roster on the previous sync; being found here later without a party means
     * they have just left one.
     */
    private static final Set<UUID> SHOWING = new HashSet<>();
    /**
     * The inviter name last sent to each party-less player, with an empty string meaning no
     * invite.
     */
    private static final Map<UUID, String> INVITED = new HashMap<>();

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per PERIOD ticks at the end of a tick: with PERIOD 20, tick 40 syncs and tick
        // 41 returns.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % PERIOD != 0) {
            return;
        }
        MinecraftServer server = event.getServer();
        // Pruned first, so a lapsed invite is already gone when this sync reads it.
        Parties.expireInvites(server);
        sync(server);
    }

    public static void sync(MinecraftServer server) {
        PartyData data = Parties.data(server);
        Set<UUID> now = new HashSet<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            PartyData.Party party = data.partyOf(player.m_20148_());
            if (party == null) {
                String invitedBy = Parties.inviterName(server, player.m_20148_());
                // The removal always runs and returns true if the player had a roster last cycle.
                // Otherwise an update goes out only when the inviter name differs from the last
                // sent one, so a player who was never invited and has no invite (both empty) gets
                // nothing.
                if (SHOWING.remove(player.m_20148_()) || !invitedBy.equals(INVITED.getOrDefault(player.m_20148_(), ""))) {
                    PathCraftNetwork.sendParty(player, new SyncPartyPacket(List.of(), SyncPartyPacket.NO_LEADER, invitedBy));
                    INVITED.put(player.m_20148_(), invitedBy);
                }
                continue;
            }
            // Cleared so that, after the player leaves, name comparisons start again from the
            // empty default.
            INVITED.remove(player.m_20148_());
            now.add(player.m_20148_());
            // Party members are sent a full roster every cycle, whether or not anything changed.
            PathCraftNetwork.sendParty(player,
                    new SyncPartyPacket(frames(server, party, player.m_20148_()), party.leader));
        }
        // Rebuilt from this cycle's party members only, so players who went offline or left drop
        // out.
        SHOWING.clear();
        SHOWING.addAll(now);
    }

    /** Roster frames of a party's members other than {@code viewer}, offline ones included. */
    public static List<SyncPartyPacket.Entry> frames(MinecraftServer server, PartyData.Party party, UUID viewer) {
        List<SyncPartyPacket.Entry> out = new ArrayList<>();
        for (UUID id : party.members) {
            // The viewer is excluded, so a two-member party sends each side a single frame.
            if (id.equals(viewer)) {
                continue;
            }
            ServerPlayer member = Parties.online(server, id);
            if (member == null) {
                // An offline member still gets a frame: the name is resolved without a player
                // object, and fixed values stand in for the live character and entity readings,
                // with the flag set to false.
                out.add(new SyncPartyPacket.Entry(id, PlayerNames.of(server, id, null), 0, "", 0f, 1f, false));
                continue;
            }
            PlayerCharacter character = CharacterEvents.of(member);
            out.add(new SyncPartyPacket.Entry(id, PlayerNames.of(server, id, member), character.characterLevel(),
                    primaryClass(character.sheet()), member.m_21223_(), member.m_21233_(), true));
        }
        return out;
    }

    /** The class with the most levels - first taken on ties. */
    public static String primaryClass(CharacterSheet sheet) {
        if (sheet == null) {
            return "";
        }
        // Insertion-ordered counts keep first-taken order for tie-breaking: levels [wizard,
        // fighter, wizard] give wizard with 2. For [fighter, wizard] the strict comparison keeps
        // fighter. No levels yields an empty string.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (CharacterSheet.LevelChoice level : sheet.levels()) {
            counts.merge(level.classId(), 1, Integer::sum);
        }
        String best = "";
        int most = 0;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getValue() > most) {
                best = e.getKey();
                most = e.getValue();
            }
        }
        return best;
    }

    // ---- Lifecycle ----------------------------------------------------------

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the leaving player's introduction, the invite waiting for them and every invite
        // they sent, then removes them from the roster-recipient set.
        Parties.forget(event.getEntity().m_20148_());
        SHOWING.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // On stop, all in-memory state is cleared; parties themselves persist through PartyData.
        Parties.forgetAll();
        SHOWING.clear();
        INVITED.clear();
    }

    private PartyEvents() {
    }
}
