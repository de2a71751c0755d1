/*
 * Builds, from nothing each time, the list of actions a player can take right now. of() returns an
 * empty list when there is no sheet. Otherwise it compiles the character once and appends spells,
 * abilities, toggles, companions and worn items in that order, then replaces any entry whose
 * stored cooldown still lies ahead with an unusable copy. Every id comes from ActionIds.id, so
 * find() matches menu ids by plain string equality against a freshly built list. Nothing is cached
 * between calls.
 */
package co.elberio.PathCraft.action;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.companion.Companions;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.druid.Faces;
import co.elberio.PathCraft.druid.WildShape;
import co.elberio.PathCraft.item.WondrousTool;
import co.elberio.PathCraft.item.WornItems;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.Metamagic;
import co.elberio.PathCraft.model.PreparedSpell;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.model.SpellRef;
import co.elberio.PathCraft.paladin.Smite;
import co.elberio.PathCraft.rage.Rage;
import co.elberio.PathCraft.rules.RageRules;
import co.elberio.PathCraft.spell.ChannelService;
import co.elberio.PathCraft.spell.DomainPowers;
import co.elberio.PathCraft.spell.SpellService;
import co.elberio.PathCraft.spell.Spontaneous;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.player.Player;

/**
 * What a character can do, which is what the menu shows. Derived from the
 * character sheet plus live player state, with cooldowns stamped on at the end.
 */
public final class ActionList {

    /** Every action {@code player} has. */
    public static List<CharacterAction> of(Player player) {
        List<CharacterAction> list = new ArrayList<>();
        PlayerCharacter pc = CharacterEvents.of(player);
        // With no sheet the list is empty, so find() returns empty for every id.
        if (!pc.hasSheet()) return list;

        // Compiled once and passed to every section below.
        CompiledCharacter c = CharacterService.compiled(player);
        spells(player, pc, c, list);
        abilities(player, pc, c, list);
        // Toggles are always usable; on reflects the stored toggle state for that key.
        for (String key : c.toggleKeys()) {
            list.add(action(ActionIds.Kind.TOGGLE, key, true, pc.toggled(key)));
        }
        companions(player, pc, c, list);
        items(player, list);
        // A cooling action shows as unusable and carries its ready tick and cooldown length.
        long now = player.m_9236_().m_46467_();
        // pause[0] is the ready tick and pause[1] the length. Example: pause {1200, 0} at tick
        // 1000 gives usable false, readyAt 1200 and cooldown 1, because the length is clamped to
        // at least 1. An entry whose ready tick is not after the current tick is kept as built,
        // including any cantrip readyAt it already carries.
        list.replaceAll(a -> {
            long[] pause = pc.cooldown(a.id());
            return pause[0] > now
                    ? new CharacterAction(a.id(), a.kind(), a.arg(), a.level(), a.classId(),
                            a.uses(), a.max(), false, a.on(), pause[0], Math.max(1L, pause[1]))
                    : a;
        });
        return list;
    }

    /** The action {@code id} names for {@code player}, or empty when they do not have it. */
    public static Optional<CharacterAction> find(Player player, String id) {
        // Rebuilds the whole list on each call. If two entries share an id, for example the same
        // book spell listed under two casters, the first one in list order wins.
        return of(player).stream().filter(a -> a.id().equals(id)).findFirst();
    }

    /**
     * Uncounted entry with level -1, an empty class id and no cooldown.
     */
    private static CharacterAction action(ActionIds.Kind kind, String arg, boolean usable, boolean on) {
        return new CharacterAction(ActionIds.id(kind, arg), kind, arg, -1, "",
                CharacterAction.UNCOUNTED, CharacterAction.UNCOUNTED, usable, on, 0, 0);
    }

    /**
     * uses is clamped at 0, but usable is taken from the raw count or from on, so an active entry
     * stays usable. Example: left -2 and max 3 give uses 0 and usable false unless on is set.
     */
    private static CharacterAction counted(ActionIds.Kind kind, String arg, int left, int max, boolean on) {
        return new CharacterAction(ActionIds.id(kind, arg), kind, arg, -1, "",
                Math.max(0, left), max, left > 0 || on, on, 0, 0);
    }

    /**
     * Adds the prepared instances first, then book entries from each caster, so that the prepared
     * map can stop duplicates of a prepared base ref.
     */
    private static void spells(Player player, PlayerCharacter pc, CompiledCharacter c,
                               List<CharacterAction> list) {
        // Prepared (non-open) instances, grouped by encoded ref; cantrips are always usable
        // apart from the cantrip cooldown.
        Map<String, int[]> prepared = new LinkedHashMap<>(); // encoded -> {spellLevel, unspentUses, totalUses}
        // Keeps the class id of the first instance seen for each encoded ref.
        Map<String, String> classes = new LinkedHashMap<>();
        for (PreparedSpell p : pc.prepared()) {
            // Open entries are left out here; openSlots counts them separately for known casters.
            if (p.open()) continue;
            String key = p.ref().encode();
            // The level stored for a key comes from its first instance.
            int[] counts = prepared.computeIfAbsent(key, k -> new int[] {p.spellLevel(), 0, 0});
            counts[2]++;
            // Cantrips count as unspent even when used. Example: three copies of a level-1 spell
            // with one used give {1, 2, 3}, so the entry has uses 2 and max 3.
            if (p.spellLevel() == 0 || !p.used()) counts[1]++;
            classes.putIfAbsent(key, p.classId());
        }
        long now = player.m_9236_().m_46467_();
        for (var e : prepared.entrySet()) {
            int level = e.getValue()[0];
            boolean cantrip = level == 0;
            // A nonzero ready tick makes a cantrip unusable, and its cooldown length is read from
            // the shared "cantrip" entry, with a minimum of 1.
            long ready = cantrip && pc.cantripReadyTick() > now ? pc.cantripReadyTick() : 0L;
            // Cantrips are listed with uses and max -1 (uncounted); every other level carries its
            // unspent and total counts.
            list.add(new CharacterAction(ActionIds.id(ActionIds.Kind.SPELL, e.getKey()),
                    ActionIds.Kind.SPELL, e.getKey(), level, classes.get(e.getKey()),
                    cantrip ? -1 : e.getValue()[1], cantrip ? -1 : e.getValue()[2],
                    e.getValue()[1] > 0 && ready == 0L, false, ready, ready > 0 ? Math.max(1, pc.cooldown("cantrip")[1]) : 0L));
        }

        // Book spells not already prepared: known casters list cantrips and open-slot
        // entries; other casters list a spell when a spontaneous slot fits it. Metamagic
        // variants are listed at their raised level.
        boolean negative = ChannelService.negative(pc);
        // The book maps each spell id to its level for this caster; known means the caster casts
        // spontaneously.
        for (SpellService.Caster caster : SpellService.casters(player)) {
            Map<String, Integer> book = SpellService.book(player, caster);
            boolean known = caster.casting().spontaneous();
            // Walks every spell definition in the data and looks each one up in the book, rather
            // than walking the book itself.
            for (SpellDef spell : PathCraftData.characters().spells()) {
                Integer level = book.get(spell.id());
                // The encoded ref has no metamagic, so it only matches prepared keys that were
                // also encoded without metamagic.
                String key = new SpellRef(spell.id(), List.of()).encode();
                // A cantrip in a known caster's book that is not already prepared is uncounted and
                // is blocked only by the cantrip cooldown.
                if (level != null && level == 0 && known && !prepared.containsKey(key)) {
                    long ready = pc.cantripReadyTick() > now ? pc.cantripReadyTick() : 0L;
                    list.add(new CharacterAction(ActionIds.id(ActionIds.Kind.SPELL, key),
                            ActionIds.Kind.SPELL, key, 0, caster.classId(),
                            CharacterAction.UNCOUNTED, CharacterAction.UNCOUNTED, ready == 0L, false,
                            ready, ready > 0 ? Math.max(1, pc.cooldown("cantrip")[1]) : 0L));
                    // The continue means cantrips never get metamagic variants.
                    continue;
                }
                // Skips spells missing from the book, cantrips of prepared casters, and already
                // prepared refs. These skipped spells also get no metamagic variants from the loop
                // below.
                if (level == null || level < 1 || prepared.containsKey(key)) continue;
                // A known caster's spell is backed by its open slots at that level.
                if (known) {
                    // A known caster's base entry is listed even with no open slots left; it is
                    // just unusable then.
                    list.add(openSlotAction(pc, caster.classId(), key, level));
                } else if (Spontaneous.slotFor(c, pc.prepared(), caster.classId(), spell.id(), level,
                        negative).isPresent()) {
                    // For a prepared caster, the spell is listed only when Spontaneous.slotFor
                    // finds a slot for it. The entry is uncounted and usable.
                    list.add(new CharacterAction(ActionIds.id(ActionIds.Kind.SPELL, key),
                            ActionIds.Kind.SPELL, key, level, caster.classId(),
                            CharacterAction.UNCOUNTED, CharacterAction.UNCOUNTED, true, false, 0L, 0L));
                }
                // Each metamagic kind raises the level by its cost. Example: a level-3 spell with
                // a cost of 2 is listed at level 5; anything that would land above 9 is never
                // listed.
                for (var kind : Metamagic.costs(c).entrySet()) {
                    String withKind = new SpellRef(spell.id(), List.of(kind.getKey())).encode();
                    int higher = level + kind.getValue();
                    // Unlike the base entry, a known caster's variant appears only when the raised
                    // level has unspent open slots. It is not checked against the prepared map.
                    if (known && higher <= 9 && openSlots(pc, caster.classId(), higher)[1] > 0) {
                        list.add(openSlotAction(pc, caster.classId(), withKind, higher));
                    } else if (!known && higher <= 9 && !prepared.containsKey(withKind)
                            && Spontaneous.slotFor(c, pc.prepared(), caster.classId(), spell.id(),
                                    higher, negative).isPresent()) {
                        // A prepared caster's variant needs no matching prepared instance and
                        // needs a spontaneous slot at the raised level.
                        list.add(new CharacterAction(ActionIds.id(ActionIds.Kind.SPELL, withKind),
                                ActionIds.Kind.SPELL, withKind, higher, caster.classId(),
                                CharacterAction.UNCOUNTED, CharacterAction.UNCOUNTED, true, false, 0L, 0L));
                    }
                }
            }
        }
    }

    /** Unspent and total open slots of {@code classId} at {@code level}. */
    private static int[] openSlots(PlayerCharacter pc, String classId, int level) {
        // Counts only open entries of this class at exactly this level.
        int unused = 0;
        int all = 0;
        for (PreparedSpell p : pc.prepared()) {
            if (!p.open() || !p.classId().equals(classId) || p.spellLevel() != level) continue;
            all++;
            if (!p.used()) unused++;
        }
        return new int[] {unused, all};
    }

    /** One slot-backed entry: usable exactly while its level has unspent slots. */
    private static CharacterAction openSlotAction(PlayerCharacter pc, String classId, String key, int level) {
        // Example: three open slots with two unspent give uses 2, max 3 and usable true.
        int[] slots = openSlots(pc, classId, level);
        return new CharacterAction(ActionIds.id(ActionIds.Kind.SPELL, key), ActionIds.Kind.SPELL,
                key, level, classId, slots[0], slots[1], slots[0] > 0, false, 0L, 0L);
    }

    /**
     * Appends channel, domain powers, rage, smite, shapes and faces, then study and the skill or
     * feat gated actions.
     */
    private static void abilities(Player player, PlayerCharacter pc, CompiledCharacter c,
                                  List<CharacterAction> list) {
        if (ChannelService.feature(c).isPresent()) {
            int capacity = ChannelService.capacity(c);
            // Charges left are the capacity minus what the channel_energy pool has used.
            list.add(counted(ActionIds.Kind.CHANNEL, "", capacity - pc.poolUsed("channel_energy"), capacity, false));
        }
        // Domain powers: at-will ones are always usable; a costly power that cannot be
        // afforded from what is left is not usable.
        for (DomainPowers.Power power : DomainPowers.powers(c)) {
            // At-will powers are uncounted and always usable.
            if (power.atWill()) {
                list.add(action(ActionIds.Kind.POWER, power.spellId(), true, false));
                continue;
            }
            // Usage is read from the pool that DomainPowers.pool names for this power.
            int capacity = DomainPowers.capacity(c, power);
            int left = capacity - pc.poolUsed(DomainPowers.pool(power));
            CharacterAction counted = counted(ActionIds.Kind.POWER, power.spellId(), left, capacity, false);
            // Example: with a cost of 3 and 2 left, the entry keeps its counts but becomes
            // unusable. With a cost of 1, the usual counted rule applies.
            list.add(power.cost() > 1 && left < power.cost()
                    ? new CharacterAction(counted.id(), counted.kind(), counted.arg(), -1, "",
                            counted.uses(), counted.max(), false, false, 0, 0)
                    : counted);
        }
        if (Rage.feature(c).isPresent()) {
            int rounds = Rage.rounds(c);
            // Rounds left come from the granted rounds and the ticks recorded in the rage_ticks
            // pool.
            int left = RageRules.roundsLeft(rounds, pc.poolUsed("rage_ticks"));
            boolean raging = Rage.raging(player);
            // Always usable to end a rage; starting one needs rounds left and no fatigue.
            CharacterAction rage = counted(ActionIds.Kind.RAGE, "", left, rounds, raging);
            // Rebuilt because counted() does not know about fatigue: a rage can always be ended,
            // but starting one needs rounds left and no fatigue.
            list.add(new CharacterAction(rage.id(), rage.kind(), rage.arg(), -1, "",
                    rage.uses(), rage.max(), raging || (left > 0 && !Rage.fatigued(player)),
                    raging, 0, 0));
        }
        if (Smite.feature(c).isPresent()) {
            // Smite uses left are the granted uses minus what the smite pool has used.
            int uses = Smite.uses(c);
            list.add(counted(ActionIds.Kind.SMITE, "", uses - pc.poolUsed("smite"), uses, false));
        }
        // Wild shape forms; Integer.MAX_VALUE uses means uncounted.
        List<String> forms = WildShape.available(c);
        if (!forms.isEmpty()) {
            int uses = WildShape.uses(c);
            // With the Integer.MAX_VALUE sentinel, left stays at that value and the pool is never
            // read.
            int left = uses == Integer.MAX_VALUE ? Integer.MAX_VALUE : uses - pc.poolUsed("wild_shape");
            // The current form's spell id, or an empty string when the player is not shaped, so
            // that no form shows as on.
            String current = WildShape.current(player).map(WildShape.Form::spellId).orElse("");
            // A form is on whenever it is the one the player is in.
            for (String form : forms) {
                boolean on = form.equals(current);
                list.add(uses == Integer.MAX_VALUE
                        ? action(ActionIds.Kind.SHAPE, form, true, on)
                        : counted(ActionIds.Kind.SHAPE, form, left, uses, on));
            }
        }
        // Faces: uncounted disguises, on when worn.
        String face = WildShape.disguised(player).map(WildShape.Form::spellId).orElse("");
        // Faces use the same SHAPE kind as wild shape forms, so a face with a form's spell id gets
        // that form's id.
        for (String spell : Faces.available(c)) {
            list.add(action(ActionIds.Kind.SHAPE, spell, true, spell.equals(face)));
        }
        // The return entry exists only while the player is in a form.
        if (WildShape.current(player).isPresent()) {
            list.add(action(ActionIds.Kind.SHAPE, "return", true, false));
        }
        // Study is always present.
        list.add(action(ActionIds.Kind.STUDY, "", true, false));
        // Intimidate is listed only with at least one rank in the skill.
        if (c.skillRanks("pathcraft:intimidate") >= 1) {
            // Needs at least one rank in intimidate.
            list.add(action(ActionIds.Kind.INTIMIDATE, "", true, false));
        }
        // Antagonize is listed exactly when the feature is present.
        if (c.featuresOfType("pathcraft:antagonize").findAny().isPresent()) {
            // Listed when any antagonize feature is present.
            list.add(action(ActionIds.Kind.ANTAGONIZE, "", true, false));
        }
        // Swap Places is listed only with the feat.
        if (c.feats().stream().anyMatch(f -> f.featId().equals("pathcraft:swap_places"))) {
            // Listed when any feat has the swap_places id.
            list.add(action(ActionIds.Kind.SWAP_PLACES, "", true, false));
        }
    }

    private static void companions(Player player, PlayerCharacter pc, CompiledCharacter c,
                                   List<CharacterAction> list) {
        // A companion bond feature alone is enough to show the companion actions.
        boolean bond = c.featuresOfType("pathcraft:companion_bond").findAny().isPresent();
        // True when any prepared spell, or any spell in a spontaneous caster's book, has a summon
        // or dominate effect.
        boolean calls = pc.prepared().stream()
                .anyMatch(p -> PathCraftData.characters().spell(p.spellId())
                        .map(s -> s.effect().is("pathcraft:summon") || s.effect().is("pathcraft:dominate"))
                        .orElse(false))
                || SpellService.casters(player).stream()
                        .filter(caster -> caster.casting().spontaneous())
                        .anyMatch(caster -> SpellService.book(player, caster).keySet().stream()
                                .anyMatch(id -> PathCraftData.characters().spell(id)
                                        .map(s -> s.effect().is("pathcraft:summon") || s.effect().is("pathcraft:dominate"))
                                        .orElse(false)));
        // With neither a bond nor a summoning or dominating spell, no companion actions are
        // listed.
        if (!bond && !calls) return;
        // The companion panel, plus one entry per order with the order as its arg.
        list.add(action(ActionIds.Kind.COMPANIONS, "", true, false));
        for (var order : Companions.Order.values()) {
            // One entry per order constant, with the constant's name lower-cased as its arg; a
            // constant NAME gives the id order:name.
            list.add(action(ActionIds.Kind.ORDER, order.name().toLowerCase(Locale.ROOT), true, false));
        }
    }

    /**
     * Only items that are currently worn are listed, and both entries are uncounted and always
     * usable.
     */
    private static void items(Player player, List<CharacterAction> list) {
        // Worn items only.
        if (WornItems.worn(player, WondrousTool.Kind.HANDY_HAVERSACK).isPresent()) {
            // The haversack entry is listed only while WornItems finds a worn Handy Haversack.
            list.add(action(ActionIds.Kind.ITEM, "haversack", true, false));
        }
        if (WornItems.worn(player, WondrousTool.Kind.WINGED_BOOTS).isPresent()) {
            // The boots entry is listed only while WornItems finds worn Winged Boots.
            list.add(action(ActionIds.Kind.ITEM, "boots", true, false));
        }
    }

    /**
     * Never instantiated; every method is static.
     */
    private ActionList() {}
}
