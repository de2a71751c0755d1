package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.PreparedSpell;

import java.util.List;
import java.util.Optional;

public final class Spontaneous {

    /** The spell id prefixes a class casts spontaneously, positive or negative
     *  side depending on the flag. */
    public static List<String> family(CompiledCharacter c, String classId, boolean negative) {
        // A feature with no "class" key applies to every class.
        return c.featuresOfType("pathcraft:spontaneous_casting")
                .filter(f -> f.string("class").orElse(classId).equals(classId))
                .flatMap(f -> f.strings(negative ? "negative" : "positive").stream())
                .toList();
    }

    public static boolean inFamily(List<String> family, String spellId) {
        // Entries are id prefixes, not full ids; an empty family never matches.
        return family.stream().anyMatch(spellId::startsWith);
    }

    /**
     * A prep slot that can be spent casting {@code spellId} at {@code spellLevel}.
     * An open slot always qualifies; failing that, a spell in the caster's
     * spontaneous family may take an unused prepared slot of the same class and
     * level, preferring one that holds a spell outside both families.
     */
    public static Optional<PreparedSpell> slotFor(CompiledCharacter c,
                                                  List<PreparedSpell> prepared,
                                                  String classId, String spellId,
                                                  int spellLevel, boolean negative) {
        Optional<PreparedSpell> open = openSlot(prepared, classId, spellLevel);
        if (open.isPresent()) return open;
        // Spell level 0 never takes a slot; openSlot refuses it as well.
        if (spellLevel < 1) return Optional.empty();
        // The spell must be in the family named by the negative flag, not merely in either one.
        if (!inFamily(family(c, classId, negative), spellId)) return Optional.empty();
        List<String> positive = family(c, classId, false);
        List<String> negativeFamily = family(c, classId, true);
        PreparedSpell any = null;
        for (PreparedSpell p : prepared) {
            if (!p.classId().equals(classId) || p.spellLevel() != spellLevel || p.used()) continue;
            // Since openSlot found nothing, every slot that reaches here is a filled one. One
            // holding a spell outside both families is spent first; otherwise the first match in
            // list order, even a family spell, is used.
            if (!inFamily(positive, p.spellId()) && !inFamily(negativeFamily, p.spellId())) return Optional.of(p);
            if (any == null) any = p;
        }
        return Optional.ofNullable(any);
    }

    public static Optional<PreparedSpell> openSlot(List<PreparedSpell> prepared,
                                                   String classId, int spellLevel) {
        if (spellLevel < 1) return Optional.empty();
        // The first match in list order wins.
        return prepared.stream()
                .filter(p -> p.open() && p.classId().equals(classId)
                        && p.spellLevel() == spellLevel && !p.used())
                .findFirst();
    }

    private Spontaneous() {}
}
