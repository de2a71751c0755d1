package co.elberio.PathCraft.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

/**
 * A faith mid-selection: a deity or philosophy first, then domains. The
 * suppliers are read again on every call, so their answers may change while
 * the selection runs.
 */
public final class FaithDraft {

    private final CharacterData data;

    /** How many domains to choose. */
    private final IntSupplier wanted;

    /** Whether a faith is asked for at all. */
    private final BooleanSupplier asks;

    /** Whether a philosophy may be chosen instead of a deity. */
    private final BooleanSupplier allowPhilosophies;

    /**
     * Null means undecided, "" means a philosophy, and anything else is a deity id.
     * availableDomains, faith and complete depend on this three-way split.
     */
    private String deity;
    private final List<String> domains = new ArrayList<>();

    /**
     * @param wanted how many domains to choose; re-evaluated on every call
     * @param asks   whether a faith is asked for; re-evaluated on every call
     */
    public FaithDraft(CharacterData data, IntSupplier wanted, BooleanSupplier asks,
                      BooleanSupplier allowPhilosophies) {
        this.data = data;
        this.wanted = wanted;
        this.asks = asks;
        this.allowPhilosophies = allowPhilosophies;
    }

    /**
     * Asks for a faith whenever any domains are wanted.
     */
    public FaithDraft(CharacterData data, IntSupplier wanted, boolean allowPhilosophies) {
        // Reads wanted on each call, so a faith is asked for only while more than zero domains are
        // wanted. The philosophy flag is fixed.
        this(data, wanted, () -> wanted.getAsInt() > 0, () -> allowPhilosophies);
    }

    public boolean asksFaith() {
        return asks.getAsBoolean();
    }

    public int domainsWanted() {
        return wanted.getAsInt();
    }

    public boolean allowsPhilosophies() {
        return allowPhilosophies.getAsBoolean();
    }

    /** The chosen deity id, "" for a philosophy, or null while undecided. */
    public String deity() {
        return deity;
    }

    public List<String> domains() {
        return List.copyOf(domains);
    }

    /**
     * Chooses a deity, dropping any picked domains the new deity does not
     * offer.
     */
    public boolean chooseDeity(String deityId) {
        // An unknown id is refused and leaves the deity and domains as they were.
        if (!asksFaith() || data.deity(deityId).isEmpty()) {
            return false;
        }
        deity = deityId;
        // Picks the new deity also offers survive the change. Switching from a philosophy can drop
        // several.
        domains.removeIf(d -> !data.deity(deityId).get().domains().contains(d));
        return true;
    }

    public boolean choosePhilosophy() {
        if (!asksFaith() || !allowsPhilosophies()) {
            return false;
        }
        // Every picked domain is kept, since a philosophy offers all domains.
        deity = "";
        return true;
    }

    /**
     * Nothing before a deity is chosen, every domain for a philosophy, and
     * otherwise the deity's own domains.
     */
    public List<String> availableDomains() {
        if (deity == null) {
            return List.of();
        }
        if (deity.isEmpty()) {
            // Sorted by id so the order is stable between calls.
            return data.domains().stream().map(DomainDef::id).sorted().toList();
        }
        // A deity id that no longer resolves offers no domains.
        return data.deity(deity).map(DeityDef::domains).orElse(List.of());
    }

    /** Picks or unpicks one domain. */
    public boolean toggleDomain(String domain) {
        // Unpicking comes first, so a picked domain can always be removed, even one no longer
        // available.
        if (domains.remove(domain)) {
            return true;
        }
        // Adds only below the wanted count. When wanted drops below the picks, nothing is trimmed,
        // and complete stays false until some are removed.
        if (availableDomains().contains(domain) && domains.size() < domainsWanted()) {
            domains.add(domain);
            return true;
        }
        return false;
    }

    public void clear() {
        deity = null;
        domains.clear();
    }

    /**
     * Takes a finished choice whole.
     */
    public void set(String deityId, List<String> domainIds) {
        // Takes the ids and count as given, without the checks chooseDeity and toggleDomain make.
        deity = deityId;
        domains.clear();
        domains.addAll(domainIds);
    }

    /**
     * The choice as the sheet stores it; null while no deity or philosophy
     * is chosen. A philosophy is stored as the empty id.
     */
    public CharacterSheet.Faith faith() {
        return deity == null ? null : new CharacterSheet.Faith(deity, domains);
    }

    /**
     * Complete once a deity or philosophy is chosen and exactly the wanted
     * number of domains is picked.
     */
    public boolean complete() {
        // Needs the exact count. Extra picks, possible through set or a shrinking supplier, leave
        // it incomplete.
        return deity != null && domains.size() == domainsWanted();
    }
}
