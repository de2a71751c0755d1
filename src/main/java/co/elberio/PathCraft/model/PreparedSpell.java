package co.elberio.PathCraft.model;

import java.util.List;

/**
 * One spell slot of a casting class: the spell in it, its level, whether it is used,
 * and the metamagic applied.
 *
 * @param spellId open slots use {@value #OPEN}
 */
public record PreparedSpell(String classId, String spellId, int spellLevel, boolean used,
                            List<String> metamagic) {

    public static final String OPEN = "pathcraft:open_slot";

    public PreparedSpell {
        // Normalised through SpellRef, so metamagic is deduplicated and sorted and two slots
        // listing it in different orders are equal.
        metamagic = new SpellRef(spellId, metamagic).metamagic();
    }

    public PreparedSpell(String classId, String spellId, int spellLevel, boolean used) {
        this(classId, spellId, spellLevel, used, List.of());
    }

    public boolean open() {
        return spellId.equals(OPEN);
    }

    /**
     * Returns a new slot, because the record is immutable.
     */
    public PreparedSpell asUsed(boolean value) {
        return new PreparedSpell(classId, spellId, spellLevel, value, metamagic);
    }

    public SpellRef ref() {
        return new SpellRef(spellId, metamagic);
    }
}
