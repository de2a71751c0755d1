package co.elberio.PathCraft.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The school and opposition selection the level-up screens share.
 *
 * <p>Whether a school is asked for at all comes from the supplier given at
 * construction. Until a school is chosen, the default school stands in.
 */
public final class SchoolDraft {

    /** The school used until one is chosen. */
    public static final String DEFAULT = "pathcraft:universalist";

    private final CharacterData data;
    private final BooleanSupplier asks;
    /**
     * school is null until one is chosen or set. opposition is never null, and empty means none.
     */
    private String school;
    private String opposition = "";

    public SchoolDraft(CharacterData data, BooleanSupplier asks) {
        this.data = data;
        this.asks = asks;
    }

    /** Whether this build picks a school at all. */
    public boolean asks() {
        return asks.getAsBoolean();
    }

    /**
     * The chosen school, the default until one is chosen, or null when this build
     * picks no school or the default is missing.
     */
    public String school() {
        if (!asks()) {
            return null;
        }
        // The default is looked up on every call, so this returns null when data lacks it.
        return school != null ? school : data.school(DEFAULT).map(SchoolDef::id).orElse(null);
    }

    /** The chosen opposition, empty until the player picks one. */
    public String opposition() {
        return opposition;
    }

    /** Every school, universalists first, then by id. */
    public List<SchoolDef> schools() {
        List<SchoolDef> all = new ArrayList<>(data.schools());
        // false sorts before true, so universalists come first.
        all.sort(Comparator.comparing((SchoolDef d) -> !d.universalist())
                .thenComparing(SchoolDef::id));
        return all;
    }

    /**
     * The schools the chosen school may be opposed by: every other school, or none for
     * the universalist. The chosen school itself and universalists are excluded.
     */
    public List<SchoolDef> oppositionChoices() {
        // A school given through set may not exist in data. In that case there are no opposition
        // choices.
        SchoolDef chosen = school() == null ? null : data.school(school()).orElse(null);
        if (chosen == null || chosen.universalist()) {
            return List.of();
        }
        return schools().stream()
                .filter(d -> !d.universalist() && !d.school().equals(chosen.school()))
                .toList();
    }

    /**
     * Commit to a school. Only allowed while a school is asked for and only to a real
     * one. Choosing one voids any opposition that is no longer a choice.
     */
    public boolean chooseSchool(String id) {
        if (!asks() || data.school(id).isEmpty()) {
            return false;
        }
        school = id;
        // Opposition choices depend on the school, so they are checked again after the school
        // changes.
        if (oppositionChoices().stream().noneMatch(d -> d.id().equals(opposition))) {
            opposition = "";
        }
        return true;
    }

    /** Take, or take back, an opposition. */
    public boolean chooseOpposition(String id) {
        // Clearing is always allowed, even when no school is asked for.
        if (id.isEmpty()) {
            opposition = "";
            return true;
        }
        if (oppositionChoices().stream().noneMatch(d -> d.id().equals(id))) {
            return false;
        }
        opposition = id;
        return true;
    }

    /** Forget the school and opposition so they can be picked again. */
    public void clear() {
        school = null;
        opposition = "";
    }

    /** Start from a given school and opposition; a null opposition means none. */
    public void set(String schoolId, String oppositionId) {
        // Unlike chooseSchool and chooseOpposition, this checks neither id.
        school = schoolId;
        opposition = oppositionId == null ? "" : oppositionId;
    }

    /** The arcane block this draft commits to, or null when none is. */
    public CharacterSheet.Arcane arcane() {
        // The opposition is passed as stored, so it may be empty.
        return asks() && school() != null
                ? new CharacterSheet.Arcane(school(), opposition) : null;
    }
}
