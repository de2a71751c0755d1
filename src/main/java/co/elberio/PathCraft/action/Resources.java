package co.elberio.PathCraft.action;

import co.elberio.PathCraft.bard.Performance;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.druid.WildShape;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.PreparedSpell;
import co.elberio.PathCraft.monk.StunningFist;
import co.elberio.PathCraft.paladin.Smite;
import co.elberio.PathCraft.rage.Rage;
import co.elberio.PathCraft.rules.RageRules;
import co.elberio.PathCraft.rules.ResourceRules;
import co.elberio.PathCraft.spell.ChannelService;
import co.elberio.PathCraft.spell.DomainPowers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

/**
 * Derives the action-bar resource cluster: prepared spell slots per spell
 * level plus one meter per limited class resource the player has (rage,
 * performance, channel, smite, each power pool, wild shape, stunning fist and
 * listed daily powers), read from the character's data.
 */
public final class Resources {

    public enum Kind { RAGE, PERFORMANCE, CHANNEL, SMITE, POOL, SHAPE, FIST, POWER }

    /** One spell level's prepared slots: how many are unused and how many there are. */
    public record Slots(int level, int left, int max) {}

    /**
     * One meter, drawn by {@link ResourceRules#fill}. {@code arg} names the
     * pool or power for {@link Kind#POOL} and {@link Kind#POWER} meters;
     * {@code on} marks the resource as currently active (raging, performing,
     * smiting).
     */
    public record Meter(Kind kind, String arg, int left, int max, boolean on) {
        /**
         * For kinds that name no pool or power; arg is then the empty string.
         */
        public Meter(Kind kind, int left, int max, boolean on) { this(kind, "", left, max, on); }
        public ResourceRules.Fill fill() { return ResourceRules.fill(left, max); }
    }

    /**
     * The whole cluster: prepared-slot rows plus at most eight meters
     * ({@code more} counts the meters left out).
     */
    public record Cluster(List<Slots> slots, List<Meter> meters, int more) {
        public static final Cluster EMPTY = new Cluster(List.of(), List.of(), 0);
        /**
         * more is only positive when meters is non-empty, so it need not be checked.
         */
        public boolean isEmpty() { return slots.isEmpty() && meters.isEmpty(); }
    }

    /** The player's cluster (empty without a sheet). */
    public static Cluster of(Player player) {
        PlayerCharacter pc = CharacterEvents.of(player);
        // A character without a sheet gets the shared empty cluster before anything is compiled.
        if (!pc.hasSheet()) return Cluster.EMPTY;
        CompiledCharacter c = CharacterService.compiled(player);

        List<Meter> meters = new ArrayList<>();
        classResources(player, pc, c, meters);

        // Only the first eight meters in insertion order are kept, so the daily powers added last
        // are the first left out. For example, 11 meters keep 8 and give more = 3.
        int more = Math.max(0, meters.size() - ResourceRules.MAX_METERS);
        // The copy is unmodifiable and detached from the working list.
        List<Meter> capped = List.copyOf(meters.subList(0, Math.min(meters.size(), ResourceRules.MAX_METERS)));
        return new Cluster(slots(pc), capped, more);
    }

    /** One row per prepared spell level, counting unused and total slots. */
    static List<Slots> slots(PlayerCharacter pc) {
        // The TreeMap yields rows in ascending spell level. counts[0] is unused slots and
        // counts[1] is all slots, so three level-2 preparations with one used give Slots(2, 2, 3).
        var byLevel = new java.util.TreeMap<Integer, int[]>();
        for (PreparedSpell p : pc.prepared()) {
            if (p.spellLevel() < 1) continue; // cantrips take no slot
            var counts = byLevel.computeIfAbsent(p.spellLevel(), k -> new int[2]);
            counts[1]++;
            if (!p.used()) counts[0]++;
        }
        List<Slots> out = new ArrayList<>();
        byLevel.forEach((level, counts) -> out.add(new Slots(level, counts[0], counts[1])));
        return out;
    }

    private static void classResources(Player player, PlayerCharacter pc, CompiledCharacter c,
                                       List<Meter> meters) {
        // now is read once and used for the smite buff's activity check.
        long now = player.m_9236_().m_46467_();
        if (Rage.feature(c).isPresent()) {
            int rounds = Rage.rounds(c);
            meters.add(new Meter(Kind.RAGE,
                    RageRules.roundsLeft(rounds, pc.poolUsed("rage_ticks")), rounds, Rage.raging(player)));
        }
        if (Performance.feature(c).isPresent()) {
            int rounds = Performance.rounds(c);
            meters.add(new Meter(Kind.PERFORMANCE,
                    RageRules.roundsLeft(rounds, pc.poolUsed("performance_ticks")), rounds,
                    Performance.current(player).isPresent()));
        }
        if (ChannelService.feature(c).isPresent()) {
            int max = ChannelService.capacity(c);
            meters.add(new Meter(Kind.CHANNEL, max - pc.poolUsed("channel_energy"), max, false));
        }
        if (Smite.feature(c).isPresent()) {
            int max = Smite.uses(c);
            var buff = pc.buffs().stream().filter(b -> b.spell().equals("pathcraft:smite_evil")
                    && b.activeAt(now)).findFirst();
            meters.add(new Meter(Kind.SMITE, max - pc.poolUsed("smite"), max, buff.isPresent()));
        }
        // power pools: ki plus every pool named by a power_pool feature, one meter each
        java.util.Set<String> pools = new java.util.LinkedHashSet<>();
        if (DomainPowers.kiCapacity(c) > 0) pools.add("ki");
        c.featuresOfType("pathcraft:power_pool")
                .map(f -> f.string("pool").orElse(""))
                .filter(p -> !p.isEmpty())
                .forEach(pools::add);
        for (String pool : pools) {
            int max = DomainPowers.poolCapacity(c, pool);
            // A pool with no capacity gets no meter, even ki once listed.
            if (max > 0) meters.add(new Meter(Kind.POOL, pool, max - pc.poolUsed(pool), max, false));
        }
        if (!WildShape.available(c).isEmpty()) {
            int max = WildShape.uses(c);
            // A use count of Integer.MAX_VALUE gets no meter.
            if (max != Integer.MAX_VALUE)
                meters.add(new Meter(Kind.SHAPE, max - pc.poolUsed("wild_shape"), max,
                        WildShape.current(player).isPresent()));
        }
        if (StunningFist.feature(c).isPresent()) {
            int max = StunningFist.uses(c);
            meters.add(new Meter(Kind.FIST, max - pc.poolUsed("stunning_fist"), max,
                    pc.toggled("stunning_fist")));
        }
        // daily powers with their own pool, listed as ResourceRules.listsPower decides
        List<String> bar = pc.actionBar();
        for (var power : DomainPowers.powers(c)) {
            // At-will powers and powers drawing on a shared pool are not listed here.
            if (power.atWill() || !power.sharedPool().isEmpty()) continue;
            int cap = DomainPowers.capacity(c, power), left = cap - pc.poolUsed(DomainPowers.pool(power));
            // pinned means the power's action id is on the player's action bar.
            boolean pinned = bar.contains(ActionIds.id(ActionIds.Kind.POWER, power.spellId()));
            if (!ResourceRules.listsPower(pinned, left, cap)) continue;
            // one meter per power
            if (!meters.stream().anyMatch(m -> m.kind() == Kind.POWER && m.arg().equals(power.spellId())))
                meters.add(new Meter(Kind.POWER, power.spellId(), left, cap, false));
        }
    }

    private Resources() {}
}
