/*
 * Static service over the persisted party registry: every call fetches PartyData from the server,
 * reads or mutates it, and messages the affected players. Invitations sit in an in-memory map
 * keyed by the invited player, each holding the inviter and an absolute expiry tick. An invite
 * must come before accept or decline, and expireInvites and forget prune the map. Accept re-checks
 * every condition because leadership and party size may change in between. Ally and area queries
 * resolve member UUIDs through online, which checks the server's player list first and then the
 * players registered with introduce.
 */
package co.elberio.PathCraft.party;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.PlayerNames;
import co.elberio.PathCraft.companion.Companions;
import co.elberio.PathCraft.companion.Dominion;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.rules.PartyRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Party membership. {@link PartyData} is the source of truth; this is the
 * service API - invitations, membership actions and online-player resolution -
 * that everything else asks, e.g. to find a character's allies.
 *
 * <p>Inviting, kicking, leadership and disbandment are leader-only; any member
 * may leave. Pending invitations live in memory only, while party membership
 * itself persists.
 */
public final class Parties {

    // ---- Invitations --------------------------------------------------------

    private record Invite(UUID inviter, long expires) {
    }

    /**
     * Keyed by the invited player's UUID, so a player holds at most one pending invite and a newer
     * invite from anyone replaces the older one. Expiry is an absolute tick on the server level's
     * clock, and nothing here is saved.
     */
    private static final Map<UUID, Invite> INVITES = new HashMap<>();

    // ---- Online player resolution -------------------------------------------

    private static final Map<UUID, ServerPlayer> INTRODUCED = new HashMap<>();

    /** Register a player so {@link #online} can find them outside the player list. */
    public static void introduce(ServerPlayer player) {
        // A later call for the same UUID replaces the earlier entry, which stays until forget or
        // forgetAll removes it.
        INTRODUCED.put(player.m_20148_(), player);
    }

    /** Resolve a player by UUID: from the player list, else from the introduced players. */
    public static ServerPlayer online(MinecraftServer server, UUID id) {
        // The player list takes precedence, so an introduced entry is only used when the UUID has
        // no listed player.
        ServerPlayer player = server.m_6846_().m_11259_(id);
        return player != null ? player : INTRODUCED.get(id);
    }

    /**
     * Fetched on every call from the server level's data storage, which either loads the stored
     * tag through PartyData.load or builds an empty registry, under the key PartyData.NAME.
     */
    public static PartyData data(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(PartyData::load, PartyData::new, PartyData.NAME);
    }

    /**
     * Empty when the player belongs to no party.
     */
    public static Optional<PartyData.Party> of(ServerPlayer player) {
        return Optional.ofNullable(data(player.f_8924_).partyOf(player.m_20148_()));
    }

    /**
     * Only a's party is consulted, so a player with no party is never in the same party as anyone,
     * even themselves, while a member always matches themselves.
     */
    public static boolean sameParty(MinecraftServer server, UUID a, UUID b) {
        PartyData.Party party = data(server).partyOf(a);
        return party != null && party.members.contains(b);
    }

    /**
     * Living party members near {@code centre} - the recipients of an area effect
     * cast by {@code player}. Without a party, only the player themselves is
     * considered. {@code range < 0} means no range limit.
     */
    public static List<ServerPlayer> membersNear(ServerPlayer player, Vec3 centre, double range) {
        List<ServerPlayer> out = new ArrayList<>();
        PartyData.Party party = data(player.f_8924_).partyOf(player.m_20148_());
        // Without a party, the player alone is the candidate set, so they can still receive their
        // own area effect.
        Set<UUID> ids = party == null ? Set.of(player.m_20148_()) : party.members;
        for (UUID id : ids) {
            ServerPlayer member = online(player.f_8924_, id);
            // Offline members, and members for whom the entity check fails, are skipped before any
            // range test.
            if (member == null || !member.m_6084_()) {
                continue;
            }
            // Squared distance is compared against range squared, so with range 5 a member 3
            // blocks east and 4 north (squared distance 25) qualifies. A negative range skips both
            // the same-level and distance tests.
            if (range < 0.0
                    || (member.m_9236_() == player.m_9236_() && member.m_20182_().m_82557_(centre) <= range * range)) {
                out.add(member);
            }
        }
        return out;
    }

    /**
     * Whether {@code other} is an ally of the caster: another party member (any
     * player when the caster has no party), or a creature belonging to the caster
     * or a party member. The caster is not their own ally.
     */
    public static boolean isAlly(ServerPlayer caster, LivingEntity other) {
        // Excluded first so that none of the ownership checks below can mark the caster as their
        // own ally.
        if (other == caster) {
            return false;
        }
        PartyData.Party party = data(caster.f_8924_).partyOf(caster.m_20148_());
        if (other instanceof Player player) {
            // With no party every other player is an ally; with a party only fellow members are.
            return party == null || party.members.contains(player.m_20148_());
        }
        // Companions: your own, or one belonging to a fellow party member.
        Optional<Companions.Data> companion = Companions.data(other);
        if (companion.isPresent()) {
            return companion.get().owner().equals(caster.m_20148_())
                    || (party != null && party.members.contains(companion.get().owner()));
        }
        // Dominated creatures count like companions - yours, or a party member's.
        Optional<UUID> master = Dominion.masterId(other);
        if (master.isPresent()) {
            return master.get().equals(caster.m_20148_())
                    || (party != null && party.members.contains(master.get()));
        }
        // Vanilla-tamed pets: tamed by you or by a party member.
        if (other instanceof OwnableEntity pet && pet.m_21805_() != null) {
            return pet.m_21805_().equals(caster.m_20148_())
                    || (party != null && party.members.contains(pet.m_21805_()));
        }
        // Fallback for every other entity: the entity's own alliance test against the caster
        // decides.
        return other.m_7307_(caster);
    }

    /**
     * The other players counted as allies: online party members, or - without a
     * party - everyone online plus every introduced player.
     */
    public static List<ServerPlayer> alliedPlayers(ServerPlayer player) {
        PartyData.Party party = data(player.f_8924_).partyOf(player.m_20148_());
        List<ServerPlayer> out = new ArrayList<>();
        // With a party, only online members count, and the player is skipped by reference.
        if (party != null) {
            for (UUID id : party.members) {
                ServerPlayer member = online(player.f_8924_, id);
                if (member != null && member != player) {
                    out.add(member);
                }
            }
            return out;
        }
        // Without a party, every other listed player is added, then each introduced player not
        // already present. The contains test removes duplicates by reference in a linear scan.
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
            if (other != player) {
                out.add(other);
            }
        }
        for (ServerPlayer other : INTRODUCED.values()) {
            if (other != player && !out.contains(other)) {
                out.add(other);
            }
        }
        return out;
    }

    /** The combat roles of the classes across a sheet's levels, each counted once. */
    public static Set<String> combatRoles(CharacterSheet sheet) {
        // Insertion-ordered and duplicate-free, so roles keep first-seen order and a class taken
        // at several levels contributes its roles once.
        Set<String> roles = new LinkedHashSet<>();
        // A null sheet yields an empty set rather than failing.
        if (sheet == null) {
            return roles;
        }
        for (CharacterSheet.LevelChoice level : sheet.levels()) {
            // Level class ids with no definition are skipped silently. Each raw role passes
            // through PartyRules.role before being added, so two raw roles that map to the same
            // name count once.
            PathCraftData.characters().clazz(level.classId()).ifPresent(def -> def.roles().combat()
                    .forEach(role -> roles.add(PartyRules.role(role))));
        }
        return roles;
    }

    /** How many distinct combat roles a group's characters span. */
    public static int distinctRoles(List<ServerPlayer> players) {
        // Union across all players: two players whose classes map to {a, b} and {b, c} give 3.
        Set<String> roles = new LinkedHashSet<>();
        for (ServerPlayer player : players) {
            roles.addAll(combatRoles(CharacterEvents.of(player).sheet()));
        }
        return roles.size();
    }

    // ---- Membership actions -------------------------------------------------

    /** @return an error, or empty if the invitation was sent. */
    public static Optional<Component> invite(ServerPlayer inviter, ServerPlayer target) {
        if (target == inviter) {
            return Optional.of(Component.m_237115_("pathcraft.party.error.self"));
        }
        PartyData data = data(inviter.f_8924_);
        PartyData.Party mine = data.partyOf(inviter.m_20148_());
        // A player with no party may invite and becomes leader once the invite is accepted; inside
        // a party only the leader may.
        if (mine != null && !mine.leader.equals(inviter.m_20148_())) {
            return Optional.of(Component.m_237115_("pathcraft.party.error.not_leader"));
        }
        if (data.partyOf(target.m_20148_()) != null) {
            return Optional.of(Component.m_237110_("pathcraft.party.error.already", target.m_5446_()));
        }
        // A party-less inviter counts as size 1. With a maximum of 4, a party of 4 is full.
        // Pending invites are not counted, which is why accept re-checks the size.
        if ((mine == null ? 1 : mine.members.size()) >= PathCraftConfig.PARTY_MAX_SIZE.get()) {
            return Optional.of(Component.m_237110_("pathcraft.party.error.full", PathCraftConfig.PARTY_MAX_SIZE.get()));
        }
        // Expiry in ticks at 20 per second: a 60-second setting issued at tick 1000 gives 2200.
        long expires = inviter.f_8924_.m_129783_().m_46467_() + PathCraftConfig.PARTY_INVITE_SECONDS.get() * 20L;
        // Replaces any invite already waiting for the target, whoever sent it.
        INVITES.put(target.m_20148_(), new Invite(inviter.m_20148_(), expires));
        inviter.m_213846_(Component.m_237110_("pathcraft.party.invited", target.m_5446_()));
        target.m_213846_(Component.m_237110_("pathcraft.party.invite", inviter.m_5446_(),
                PathCraftConfig.PARTY_INVITE_SECONDS.get()));
        return Optional.empty();
    }

    /**
     * Who has a live invite waiting for {@code player}. Empty when there is no
     * invite, it has lapsed, or the inviter is offline.
     */
    public static String inviterName(MinecraftServer server, UUID player) {
        Invite invite = INVITES.get(player);
        // Strict comparison, so an invite is still live on its expiry tick itself. An empty string
        // stands for "no live invite"; PartyEvents.sync relies on this.
        if (invite == null || invite.expires() < server.m_129783_().m_46467_()) {
            return "";
        }
        ServerPlayer inviter = online(server, invite.inviter());
        return inviter == null ? "" : PlayerNames.of(inviter);
    }

    public static Optional<Component> accept(ServerPlayer player) {
        // Removed up front, so the invite is consumed whether or not the accept succeeds.
        Invite invite = INVITES.remove(player.m_20148_());
        if (invite == null || invite.expires() < player.f_8924_.m_129783_().m_46467_()) {
            return Optional.of(Component.m_237115_("pathcraft.party.error.no_invite"));
        }
        ServerPlayer inviter = online(player.f_8924_, invite.inviter());
        PartyData data = data(player.f_8924_);
        // The inviter must be resolvable now; accepting fails if they are gone.
        if (inviter == null) {
            return Optional.of(Component.m_237115_("pathcraft.party.error.inviter_gone"));
        }
        if (data.partyOf(player.m_20148_()) != null) {
            return Optional.of(Component.m_237115_("pathcraft.party.error.you_already"));
        }
        PartyData.Party party = data.partyOf(inviter.m_20148_());
        // Re-checked because the inviter may have handed over leadership since inviting.
        if (party != null && !party.leader.equals(inviter.m_20148_())) {
            return Optional.of(Component.m_237110_("pathcraft.party.error.inviter_not_leader", inviter.m_5446_()));
        }
        // Re-checked because other invites may have filled the party since this one was sent.
        if ((party == null ? 1 : party.members.size()) >= PathCraftConfig.PARTY_MAX_SIZE.get()) {
            return Optional.of(Component.m_237110_("pathcraft.party.error.full", PathCraftConfig.PARTY_MAX_SIZE.get()));
        }
        // A party comes into existence only on the first accept, with the inviter as leader.
        if (party == null) {
            party = data.create(inviter.m_20148_());
        }
        data.add(party, player.m_20148_());
        // Sent after add, so the newcomer is among the recipients.
        tell(player.f_8924_, party, Component.m_237110_("pathcraft.party.joined", player.m_5446_()));
        return Optional.empty();
    }

    public static Optional<Component> decline(ServerPlayer player) {
        // Unlike accept, expiry is not checked, so an invite that lapsed but has not yet been
        // pruned can still be declined and the inviter told.
        Invite invite = INVITES.remove(player.m_20148_());
        if (invite == null) {
            return Optional.of(Component.m_237115_("pathcraft.party.error.no_invite"));
        }
        ServerPlayer inviter = online(player.f_8924_, invite.inviter());
        if (inviter != null) {
            inviter.m_213846_(Component.m_237110_("pathcraft.party.declined", player.m_5446_()));
        }
        return Optional.empty();
    }

    public static Optional<Component> leave(ServerPlayer player) {
        PartyData data = data(player.f_8924_);
        PartyData.Party party = data.partyOf(player.m_20148_());
        if (party == null) {
            return Optional.of(Component.m_237115_("pathcraft.party.error.none"));
        }
        // Copied before removal because remove mutates the member set and may dissolve the party;
        // the copy keeps the list of people to notify.
        List<UUID> others = new ArrayList<>(party.members);
        others.remove(player.m_20148_());
        // May promote a new leader or dissolve the party if one member remains.
        data.remove(player.m_20148_());
        player.m_213846_(Component.m_237115_("pathcraft.party.left"));
        for (UUID id : others) {
            ServerPlayer other = online(player.f_8924_, id);
            if (other != null) {
                other.m_213846_(Component.m_237110_("pathcraft.party.left_other", player.m_5446_()));
            }
        }
        return Optional.empty();
    }

    public static Optional<Component> kick(ServerPlayer leader, ServerPlayer target) {
        PartyData data = data(leader.f_8924_);
        PartyData.Party party = data.partyOf(leader.m_20148_());
        if (party == null) {
            return Optional.of(Component.m_237115_("pathcraft.party.error.none"));
        }
        if (!party.leader.equals(leader.m_20148_())) {
            return Optional.of(Component.m_237115_("pathcraft.party.error.not_leader"));
        }
        // The leader cannot kick themselves.
        if (target == leader || !party.members.contains(target.m_20148_())) {
            return Optional.of(Component.m_237110_("pathcraft.party.error.not_member", target.m_5446_()));
        }
        // If only the leader remains after this, the party is dissolved, which is why the party is
        // looked up again below.
        data.remove(target.m_20148_());
        target.m_213846_(Component.m_237115_("pathcraft.party.kicked"));
        party = data.partyOf(leader.m_20148_());
        if (party != null) {
            tell(leader.f_8924_, party, Component.m_237110_("pathcraft.party.kicked_other", target.m_5446_()));
        } else {
            // The party no longer exists, so only the former leader is told.
            leader.m_213846_(Component.m_237110_("pathcraft.party.kicked_other", target.m_5446_()));
        }
        return Optional.empty();
    }

    public static Optional<Component> setLeader(ServerPlayer leader, ServerPlayer target) {
        PartyData data = data(leader.f_8924_);
        PartyData.Party party = data.partyOf(leader.m_20148_());
        if (party == null) {
            return Optional.of(Component.m_237115_("pathcraft.party.error.none"));
        }
        if (!party.leader.equals(leader.m_20148_())) {
            return Optional.of(Component.m_237115_("pathcraft.party.error.not_leader"));
        }
        // The current leader counts as a member here, so naming oneself passes and the change is
        // still announced.
        if (!party.members.contains(target.m_20148_())) {
            return Optional.of(Component.m_237110_("pathcraft.party.error.not_member", target.m_5446_()));
        }
        data.setLeader(party, target.m_20148_());
        tell(leader.f_8924_, party, Component.m_237110_("pathcraft.party.new_leader", target.m_5446_()));
        return Optional.empty();
    }

    public static Optional<Component> disband(ServerPlayer leader) {
        PartyData data = data(leader.f_8924_);
        PartyData.Party party = data.partyOf(leader.m_20148_());
        if (party == null) {
            return Optional.of(Component.m_237115_("pathcraft.party.error.none"));
        }
        if (!party.leader.equals(leader.m_20148_())) {
            return Optional.of(Component.m_237115_("pathcraft.party.error.not_leader"));
        }
        // Members are told while the party's member set is still in hand, before the registry
        // drops it.
        tell(leader.f_8924_, party, Component.m_237115_("pathcraft.party.disbanded"));
        data.disband(party);
        return Optional.empty();
    }

    /** The party roster, one line per member. */
    public static List<Component> describe(ServerPlayer player) {
        PartyData.Party party = data(player.f_8924_).partyOf(player.m_20148_());
        if (party == null) {
            return List.of(Component.m_237115_("pathcraft.party.error.none"));
        }
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237110_("pathcraft.party.list.header", party.members.size(),
                PathCraftConfig.PARTY_MAX_SIZE.get()));
        for (UUID id : party.members) {
            ServerPlayer member = online(player.f_8924_, id);
            // Given the resolved player, or null for an offline member, so a name is still
            // produced for offline members.
            String name = PlayerNames.of(player.f_8924_, id, member);
            // A star marks the leader and " (offline)" marks members who could not be resolved;
            // lines follow the member set's insertion order.
            Component line = Component.m_237113_("  " + name
                    + (id.equals(party.leader) ? " \u2605" : "")
                    + (member == null ? " (offline)" : ""));
            lines.add(line);
        }
        return lines;
    }

    // ---- Lifecycle ----------------------------------------------------------

    public static void expireInvites(MinecraftServer server) {
        long now = server.m_129783_().m_46467_();
        // Same strict comparison as the other expiry checks, so an invite is removed only once the
        // clock has passed its expiry tick.
        INVITES.values().removeIf(invite -> invite.expires() < now);
    }

    /**
     * Drops both the invite waiting for this player and every invite they sent,
     * and no longer finds them as an introduced player.
     */
    public static void forget(UUID player) {
        INTRODUCED.remove(player);
        INVITES.remove(player);
        // Outgoing invites are removed as well, so no target is left holding an invite from
        // someone who is gone.
        INVITES.values().removeIf(invite -> invite.inviter().equals(player));
    }

    public static void forgetAll() {
        // Wipes only the in-memory invitations and introductions; the persisted parties are
        // untouched.
        INVITES.clear();
        INTRODUCED.clear();
    }

    private static void tell(MinecraftServer server, PartyData.Party party, Component message) {
        // Offline members are skipped silently.
        for (UUID id : party.members) {
            ServerPlayer member = online(server, id);
            if (member != null) {
                member.m_213846_(message);
            }
        }
    }

    private Parties() {
    }
}
