/*
 * Converts a CharacterSheet to and from a CompoundTag. write stores the top-level fields and hands
 * each level decision to writeLevel; read checks the required fields, rebuilds each level with
 * readLevel and assembles the sheet. Optional parts (race bonus, favored class, faith, arcane, a
 * feat's selection, an ability increase) are written only when present and read back as null or
 * empty when absent. Skill ids and feat selections go through a rename table when read, and an
 * unknown ability or favored value raises IllegalArgumentException.
 */
package co.elberio.PathCraft.character;

import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.CharacterSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** The sheet's wire format — closed in, here, so {@link CharacterSheet} stays an
 *  honest pure model with no tag types leaking through it. */
public final class SheetNbt {
    private SheetNbt() {}

    /** ids that were renamed; read through this so an older world keeps its ranks and picks. */
    private static final Map<String, String> RENAMED = Map.of(
            "pathcraft:profession_miner", "pathcraft:profession_mining");

    /**
     * Returns the replacement for a renamed id and any other id unchanged. The lookup takes one
     * step only, so a renamed target is not looked up again.
     */
    private static String current(String id) {
        return RENAMED.getOrDefault(id, id);
    }

    public static CompoundTag write(CharacterSheet sheet) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("race", sheet.raceId());
        if (sheet.raceBonus() != null) {
            tag.m_128359_("race_bonus", sheet.raceBonus().id());
        }
        // The scores array is written as given, but read rejects anything other than exactly six
        // entries, so a sheet with another count will not load back.
        tag.m_128385_("scores", sheet.baseScores());
        if (sheet.favoredClass() != null) {
            tag.m_128359_("favored_class", sheet.favoredClass());
        }
        // Levels are written in list order, and read rebuilds them entry by entry in that same
        // order.
        ListTag levels = new ListTag();
        for (CharacterSheet.LevelChoice choice : sheet.levels()) {
            levels.add(writeLevel(choice));
        }
        tag.m_128365_("levels", levels);
        if (sheet.faith() != null) {
            CompoundTag faith = new CompoundTag();
            faith.m_128359_("deity", sheet.faith().deity());
            ListTag domains = new ListTag();
            sheet.faith().domains().forEach(d -> domains.add(StringTag.m_129297_(d)));
            faith.m_128365_("domains", domains);
            tag.m_128365_("faith", faith);
        }
        if (sheet.arcane() != null) {
            CompoundTag arcane = new CompoundTag();
            arcane.m_128359_("school", sheet.arcane().school());
            arcane.m_128359_("opposition", sheet.arcane().opposition());
            tag.m_128365_("arcane", arcane);
        }
        return tag;
    }

    /** one level decision, on the wire. */
    public static CompoundTag writeLevel(CharacterSheet.LevelChoice choice) {
        CompoundTag level = new CompoundTag();
        level.m_128359_("class", choice.classId());
        // The enum name is lowercased here and uppercased again by favored() when read, so NONE
        // travels as "none" and comes back as NONE.
        level.m_128359_("favored", choice.favored().name().toLowerCase(Locale.ROOT));
        CompoundTag ranks = new CompoundTag();
        // Each skill id becomes a key of the ranks compound, holding that skill's rank.
        choice.ranks().forEach(ranks::m_128405_);
        level.m_128365_("ranks", ranks);
        ListTag feats = new ListTag();
        for (CharacterSheet.FeatPick pick : choice.feats()) {
            CompoundTag feat = new CompoundTag();
            feat.m_128359_("id", pick.featId());
            if (pick.selection() != null) {
                feat.m_128359_("selection", pick.selection());
            }
            feats.add(feat);
        }
        level.m_128365_("feats", feats);
        // An absent increase writes no key, which readLevel turns back into Optional.empty().
        choice.abilityIncrease().ifPresent(a -> level.m_128359_("ability_increase", a.id()));
        ListTag spells = new ListTag();
        choice.spells().forEach(sp -> spells.add(StringTag.m_129297_(sp)));
        level.m_128365_("spells", spells);
        ListTag talents = new ListTag();
        choice.talents().forEach(t -> talents.add(StringTag.m_129297_(t)));
        level.m_128365_("talents", talents);
        return level;
    }

    /** the inverse of {@link #writeLevel}. */
    public static CharacterSheet.LevelChoice readLevel(CompoundTag level) {
        Map<String, Integer> ranks = new HashMap<>();
        CompoundTag rankTag = level.m_128469_("ranks");
        for (String skill : rankTag.m_128431_()) {
            // summed through the rename, so a tag holding both the old and the new
            // spelling keeps the ranks of both
            ranks.merge(current(skill), rankTag.m_128451_(skill), Integer::sum);
        }
        List<CharacterSheet.FeatPick> feats = new ArrayList<>();
        for (Tag f : level.m_128437_("feats", 10)) {
            CompoundTag feat = (CompoundTag) f;
            // Only the selection passes through the rename table; the feat id itself is kept
            // exactly as stored.
            feats.add(new CharacterSheet.FeatPick(feat.m_128461_("id"),
                    feat.m_128425_("selection", 8) ? current(feat.m_128461_("selection")) : null));
        }
        // A stored increase naming no known Ability throws from ability() instead of being
        // silently dropped.
        Optional<Ability> increase = level.m_128425_("ability_increase", 8)
                ? Optional.of(ability(level.m_128461_("ability_increase"))) : Optional.empty();
        List<String> spells = new ArrayList<>();
        for (Tag sp : level.m_128437_("spells", 8)) {
            spells.add(sp.m_7916_());
        }
        List<String> talents = new ArrayList<>();
        for (Tag t : level.m_128437_("talents", 8)) {
            talents.add(t.m_7916_());
        }
        return new CharacterSheet.LevelChoice(level.m_128461_("class"),
                favored(level.m_128461_("favored")), ranks, feats, increase, spells, talents);
    }

    public static CharacterSheet read(CompoundTag tag) {
        // Rejects a tag that lacks race or scores, or whose scores do not hold exactly six values,
        // before any other field is read.
        if (!tag.m_128425_("race", 8) || !tag.m_128425_("scores", 11)
                || tag.m_128465_("scores").length != 6) {
            throw new IllegalArgumentException("a character sheet needs 'race' and six 'scores'");
        }
        Ability bonus = tag.m_128425_("race_bonus", 8) ? ability(tag.m_128461_("race_bonus")) : null;
        List<CharacterSheet.LevelChoice> levels = new ArrayList<>();
        // Each levels entry goes through readLevel, so an unknown ability or favored value in any
        // level aborts the whole read.
        for (Tag t : tag.m_128437_("levels", 10)) {
            levels.add(readLevel((CompoundTag) t));
        }
        CharacterSheet.Faith faith = null;
        if (tag.m_128425_("faith", 10)) {
            CompoundTag f = tag.m_128469_("faith");
            List<String> domains = new ArrayList<>();
            for (Tag d : f.m_128437_("domains", 8)) {
                domains.add(d.m_7916_());
            }
            faith = new CharacterSheet.Faith(f.m_128461_("deity"), domains);
        }
        CharacterSheet.Arcane arcane = tag.m_128425_("arcane", 10)
                ? new CharacterSheet.Arcane(tag.m_128469_("arcane").m_128461_("school"),
                        tag.m_128469_("arcane").m_128461_("opposition")) : null;
        // A missing favored_class becomes null, just as faith and arcane stay null when their
        // compounds are absent.
        return new CharacterSheet(tag.m_128461_("race"), bonus, tag.m_128465_("scores"),
                tag.m_128425_("favored_class", 8) ? tag.m_128461_("favored_class") : null,
                levels, faith, arcane);
    }

    private static Ability ability(String id) {
        return Ability.byId(id)
                .orElseThrow(() -> new IllegalArgumentException("unknown ability '" + id + "'"));
    }

    /**
     * An empty id maps to NONE; any other id is uppercased and matched against the enum names.
     */
    private static CharacterSheet.Favored favored(String id) {
        if (id.isEmpty()) {
            return CharacterSheet.Favored.NONE;
        }
        try {
            return CharacterSheet.Favored.valueOf(id.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // Replaces valueOf's exception with one that names the offending value.
            throw new IllegalArgumentException("unknown favored option '" + id + "'");
        }
    }
}
