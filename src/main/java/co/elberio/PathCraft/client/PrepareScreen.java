/*
 * Lets the player choose, per spell level, which book spells one caster class prepares. chosen is
 * seeded in the constructor from the current preparations, changed only by the row callbacks built
 * in build, and PageScreen rebuilds the page after each click so counts and headings follow.
 * Metamagic kinds toggled into on are attached to the next bare spell added above cantrips. Apply
 * sends chosen as a PREPARE action and returns to the character screen; the other button returns
 * without sending.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.Metamagic;
import co.elberio.PathCraft.model.SchoolDef;
import co.elberio.PathCraft.model.SpellRef;
import co.elberio.PathCraft.spell.SpellService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Spell preparation for one caster class: spells from the book are picked into
 * the slots of their level, and a spell taken twice is held twice. Apply sends
 * the choice to the server.
 */
final class PrepareScreen extends PageScreen {

    private final SpellService.Caster caster;
    /** Kept in the order taken; a spell taken twice appears twice. */
    private final List<String> chosen = new ArrayList<>();
    /**
     * Metamagic kinds toggled on; being a TreeSet, the list add builds from it is always in sorted
     * order.
     */
    private final TreeSet<String> on = new TreeSet<>();

    PrepareScreen(SpellService.Caster caster) {
        super(Component.m_237115_("pathcraft.screen.prepare_title"));
        this.caster = caster;
        // Seeded from what is already prepared for this class.
        var player = Minecraft.m_91087_().f_91074_;
        // With no client player, chosen simply starts empty.
        if (player != null) {
            for (var prepared : CharacterEvents.of(player).prepared()) {
                if (prepared.classId().equals(caster.classId())) {
                    // Stored in encoded form, the same form add produces and slotLevel parses.
                    chosen.add(prepared.ref().encode());
                }
            }
        }
    }

    @Override
    protected void layout() {
        this.m_142416_(Button.m_253074_(Component.m_237115_("pathcraft.screen.apply"), b -> {
            // chosen goes to the server as is, duplicates and order included.
            Actions.send(CharacterActions.Action.PREPARE, CharacterActions.prepareData(caster.classId(), chosen));
            Minecraft.m_91087_().m_91152_(new CharacterScreen());
        }).m_252987_(this.f_96543_ / 2 - 104, this.f_96544_ - 24, 100, 18).m_253136_());
        this.m_142416_(Button.m_253074_(CommonComponents.f_130660_,
                        b -> Minecraft.m_91087_().m_91152_(new CharacterScreen()))
                .m_252987_(this.f_96543_ / 2 + 4, this.f_96544_ - 24, 100, 18).m_253136_());
    }

    /**
     * The spell's book level plus its metamagic slot cost, with a negative cost counted as 0; a
     * spell missing from the book starts at -1, e.g. a level 2 spell with a cost of 1 lands in
     * level 3.
     */
    private static int slotLevel(String entry, Map<String, Integer> book, Map<String, Integer> costs) {
        SpellRef ref = SpellRef.parse(entry);
        return book.getOrDefault(ref.spellId(), -1) + Math.max(0, Metamagic.slotCost(ref.metamagic(), costs));
    }

    @Override
    protected void build() {
        var player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        int[] slots = SpellService.slots(player, caster);
        int[] domainSlots = SpellService.domainSlots(player, caster);
        Map<String, Integer> book = SpellService.book(player, caster);
        Map<String, Integer> domain = SpellService.domainSpells(player, caster);
        Map<String, Integer> costs = SpellService.metamagicCosts(player);
        page.heading(Component.m_237113_(Names.plain(caster.classId()) + " " + caster.classLevel()));
        page.dim(Component.m_237115_("pathcraft.screen.prepare_hint"));
        page.dim(Component.m_237115_("pathcraft.screen.prepare_help"));
        if (!costs.isEmpty()) {
            page.dim(Component.m_237115_("pathcraft.screen.prepare_metamagic"));
            // Toggles are listed by cost, then by name, and each click flips its kind in on.
            costs.entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue()
                            .thenComparing(Map.Entry.comparingByKey()))
                    .forEach(entry -> {
                        boolean isOn = on.contains(entry.getKey());
                        page.choice(Component.m_237110_(
                                isOn ? "pathcraft.screen.metamagic_on" : "pathcraft.screen.metamagic_off",
                                Names.metamagic(entry.getKey()), entry.getValue()), isOn,
                                () -> { if (!on.remove(entry.getKey())) on.add(entry.getKey()); }, null);
                    });
        }
        for (int level = 0; level < slots.length; level++) {
            final int slotLevel = level;
            int domainSlot = domainSlots[level];
            // Counts entries at their effective level, so a metamagic copy counts toward the
            // raised level, not the spell's own.
            long used = chosen.stream().filter(id -> slotLevel(id, book, costs) == slotLevel).count();
            // E.g. "Level 2: 1 of 3 + 1 school" when level 2 has three regular slots and one
            // extra.
            page.blank().heading(Component.m_237113_(
                    (level == 0 ? "Cantrips" : "Level " + level) + ": " + used + " of "
                            + slots[level] + (domainSlot > 0 ? " + " + domainSlot + " " + bonusName(player) : "")));
            // One row per bare book spell of this level; the first callback adds a copy through
            // add, the second removes one occurrence.
            book.entrySet().stream().filter(e -> e.getValue() == slotLevel).map(Map.Entry::getKey).sorted()
                    .forEach(id -> {
                        // Only entries equal to this id count, so copies held with metamagic show
                        // on their own rows below.
                        long count = chosen.stream().filter(id::equals).count();
                        boolean isDomain = domain.getOrDefault(id, -1) == slotLevel;
                        page.choice(Component.m_237113_("   " + Names.spell(id)
                                        + (isDomain ? " (" + bonusName(player) + ")" : "")
                                        + (count > 0 ? "  x" + count : "")), count > 0,
                                () -> add(id, book, costs, slots, domainSlots, domain),
                                () -> chosen.remove(id))
                                .detail(Info.spell(id));
                    });
            // Rows held with metamagic have no book line of their own.
            chosen.stream().filter(id -> !SpellRef.parse(id).plain() && slotLevel(id, book, costs) == slotLevel)
                    .distinct().sorted().forEach(entry -> {
                        long count = chosen.stream().filter(entry::equals).count();
                        // Entries are distinct here, so each metamagic combination gets one row
                        // carrying its count.
                        page.choice(Component.m_237113_("   " + Names.ref(entry) + "  x" + count), true,
                                        () -> add(entry, book, costs, slots, domainSlots, domain),
                                        () -> chosen.remove(entry))
                                .detail(Info.spell(SpellRef.parse(entry).spellId()));
                    });
        }
    }

    private String bonusName(Player player) {
        // A wizard's extra slot belongs to its arcane school; a universalist's
        // is just a bonus.
        boolean wizard = caster.clazz().featuresAt(1).stream().anyMatch(f -> f.is("pathcraft:arcane_school"));
        // Classes whose level 1 features lack an arcane school call their extra slot a domain
        // slot.
        if (!wizard) return "domain";
        var sheet = CharacterEvents.of(player).sheet();
        // A missing sheet, missing arcane data or an unknown school all count as universalist
        // through orElse(true).
        boolean universalist = sheet == null || sheet.arcane() == null
                || PathCraftData.characters().school(sheet.arcane().school())
                        .map(SchoolDef::universalist).orElse(true);
        return universalist ? "bonus" : "school";
    }

    private void add(String entry, Map<String, Integer> book, Map<String, Integer> costs,
                     int[] slots, int[] domainSlots, Map<String, Integer> domain) {
        // With metamagic toggled on, a bare spell above cantrips is taken with it.
        SpellRef ref = SpellRef.parse(entry);
        // Cantrips and spells not in the book (defaulting to 0) stay bare even with toggles on.
        if (ref.plain() && book.getOrDefault(ref.spellId(), 0) > 0 && !on.isEmpty()) {
            ref = new SpellRef(ref.spellId(), new ArrayList<>(on));
        }
        String id = ref.encode();
        int level = slotLevel(id, book, costs);
        // Refuses a level outside the slot table, including -1 for a spell not in the book, and a
        // negative metamagic cost.
        if (level < 0 || level >= slots.length || Metamagic.slotCost(ref.metamagic(), costs) < 0) return;
        // Domain spells may use the extra slots; everything else is held to the regular ones.
        List<String> atLevel = chosen.stream().filter(c -> slotLevel(c, book, costs) == level).toList();
        // Entries that occupy regular slots: anything with metamagic, or a bare entry that is not
        // a domain spell of this level.
        long plain = atLevel.stream().filter(c -> !SpellRef.parse(c).plain()
                || domain.getOrDefault(c, -1) != level).count();
        boolean isDomain = ref.plain() && domain.getOrDefault(ref.spellId(), -1) == level;
        // E.g. with 3 regular and 1 extra slot at level 2 and three regular entries held, a
        // non-domain spell is refused, a domain spell fits as the fourth, and after that the level
        // is full.
        if (atLevel.size() < slots[level] + domainSlots[level] && (isDomain || plain < slots[level])) {
            chosen.add(id);
        }
    }
}
