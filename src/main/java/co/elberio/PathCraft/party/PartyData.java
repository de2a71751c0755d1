/*
 * Saved-data registry of parties, kept as two maps: parties by id, and each player's party id. Its
 * mutators are package-private and called by Parties after validation. Each one updates both maps
 * together and marks the data dirty, so every member of a stored party maps back to it. Membership
 * is written to a tag list on save and rebuilt by load, which drops any party with fewer than two
 * members.
 */
package co.elberio.PathCraft.party;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent party membership - the registry behind {@link Parties}.
 *
 * <p>A party is a leader, a member set, and an id; a player is in one party at a
 * time. Parties under two members are not kept: a removal that leaves one member
 * dissolves the group, and parties loaded with fewer than two members are dropped.
 */
public final class PartyData extends SavedData {
    /**
     * The storage key used by Parties.data to find or create this registry.
     */
    public static final String NAME = "pathcraft_parties";

    public static final class Party {
        public final UUID id;
        public UUID leader;
        /**
         * Insertion-ordered: the founding leader comes first and others follow in join order. This
         * order decides who is promoted when a leader leaves and the order written on save.
         */
        public final Set<UUID> members = new LinkedHashSet<>();

        Party(UUID id, UUID leader) {
            this.id = id;
            this.leader = leader;
            this.members.add(leader);
        }
    }

    private final Map<UUID, Party> parties = new HashMap<>();
    /**
     * Reverse index from player to party id, kept in step with every parties entry so that partyOf
     * is a two-step map lookup.
     */
    private final Map<UUID, UUID> partyOf = new HashMap<>();

    public Party partyOf(UUID player) {
        UUID id = partyOf.get(player);
        return id == null ? null : parties.get(id);
    }

    public List<Party> all() {
        // A fresh list, so callers may hold or modify it without touching the registry.
        return new ArrayList<>(parties.values());
    }

    // ---- Mutation (driven by Parties) ---------------------------------------

    Party create(UUID leader) {
        // The new party holds only its leader until add is called. Parties calls this only while
        // accepting an invite, immediately followed by add.
        Party party = new Party(UUID.randomUUID(), leader);
        parties.put(party.id, party);
        partyOf.put(leader, party.id);
        m_77762_();
        return party;
    }

    /**
     * Does no size or prior-membership checks of its own; Parties performs them before calling.
     */
    void add(Party party, UUID player) {
        party.members.add(player);
        partyOf.put(player, party.id);
        m_77762_();
    }

    /** Remove a player; dissolves the party below two members, promotes the next-registered member if the leader leaves. */
    void remove(UUID player) {
        Party party = partyOf(player);
        if (party == null) {
            return;
        }
        party.members.remove(player);
        partyOf.remove(player);
        // Members [A, B] with B leaving leave A alone, so A's mapping and the party are removed.
        // Members [A, B, C] with leader A leaving leave [B, C] with B promoted as the first
        // remaining in insertion order.
        if (party.members.size() < 2) {
            for (UUID last : party.members) {
                partyOf.remove(last);
            }
            parties.remove(party.id);
        } else if (party.leader.equals(player)) {
            party.leader = party.members.iterator().next();
        }
        m_77762_();
    }

    void disband(Party party) {
        // Clears only the mappings and the registry entry; the Party object keeps its member set.
        for (UUID member : party.members) {
            partyOf.remove(member);
        }
        parties.remove(party.id);
        m_77762_();
    }

    void setLeader(Party party, UUID leader) {
        // No membership check here; Parties verifies the target is a member.
        party.leader = leader;
        m_77762_();
    }

    // ---- (De)serialisation --------------------------------------------------

    public static PartyData load(CompoundTag tag) {
        PartyData data = new PartyData();
        for (Tag entry : tag.m_128437_("parties", 10)) {
            CompoundTag t = (CompoundTag) entry;
            ListTag list = t.m_128437_("members", 11);
            Party party = null;
            // The first UUID in the list seeds the party as its provisional leader, and later ones
            // are added after it. Duplicates collapse in the set.
            for (Tag member : list) {
                UUID id = NbtUtils.m_129233_(member);
                if (party == null) {
                    party = new Party(t.m_128342_("id"), id);
                } else {
                    party.members.add(id);
                }
            }
            // Parties with an empty or single-member list are dropped, matching the rule applied
            // on removal.
            if (party == null || party.members.size() < 2) {
                continue;
            }
            // The stored leader replaces the provisional one only if present and still a member;
            // otherwise the first listed member leads.
            if (t.m_128403_("leader") && party.members.contains(t.m_128342_("leader"))) {
                party.leader = t.m_128342_("leader");
            }
            data.parties.put(party.id, party);
            for (UUID member : party.members) {
                data.partyOf.put(member, party.id);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Party party : parties.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("id", party.id);
            t.m_128362_("leader", party.leader);
            ListTag members = new ListTag();
            for (UUID member : party.members) {
                members.add(NbtUtils.m_129226_(member));
            }
            t.m_128365_("members", members);
            list.add(t);
        }
        tag.m_128365_("parties", list);
        return tag;
    }
}
