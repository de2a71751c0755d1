package co.elberio.PathCraft.action;

import java.util.Optional;

/**
 * The string ids actions are keyed on — {@code prefix} for kinds without an arg
 * and {@code prefix:arg} for the rest.
 */
public final class ActionIds {

    /** Longest id that will be parsed at all. */
    public static final int MAX_LENGTH = 128;

    /** What an action id is built from. */
    public enum Kind {
        /**
         * Every prefix is distinct, so kindOf can match at most one kind. Changing a prefix or
         * hasArg changes which ids parse.
         */
        SPELL("spell", Group.SPELLS, true),
        POWER("power", Group.ABILITIES, true),
        CHANNEL("channel", Group.ABILITIES, false),
        RAGE("rage", Group.ABILITIES, false),
        SMITE("smite", Group.ABILITIES, false),
        SHAPE("shape", Group.ABILITIES, true),
        STUDY("study", Group.ABILITIES, false),
        INTIMIDATE("intimidate", Group.ABILITIES, false),
        ANTAGONIZE("antagonize", Group.ABILITIES, false),
        SWAP_PLACES("swap_places", Group.ABILITIES, false),
        TOGGLE("toggle", Group.TOGGLES, true),
        COMPANIONS("companions", Group.COMPANIONS, false),
        ORDER("order", Group.COMPANIONS, true),
        ITEM("item", Group.ITEMS, true);

        public final String prefix;
        public final Group group;

        /** Whether valid ids put a colon and an arg after the prefix. */
        public final boolean hasArg;

        Kind(String prefix, Group group, boolean hasArg) {
            this.prefix = prefix;
            this.group = group;
            this.hasArg = hasArg;
        }
    }

    /** The menu tabs. */
    public enum Group {SPELLS, ABILITIES, TOGGLES, COMPANIONS, ITEMS}

    /** The id for {@code kind} with {@code arg}, or just the prefix when the kind takes no arg. */
    public static String id(Kind kind, String arg) {
        // For a kind without an arg, arg is ignored: id(RAGE, "x") is "rage". With an arg, a null
        // becomes "spell:null" by string concatenation.
        return kind.hasArg ? kind.prefix + ":" + arg : kind.prefix;
    }

    /**
     * The kind {@code id} names, or empty when it is not well formed. The prefix
     * must match exactly, and an arg must be present exactly when the kind takes one.
     */
    public static Optional<Kind> kindOf(String id) {
        // The length is capped before any scanning; null, empty and over-128 ids are all rejected.
        if (id == null || id.isEmpty() || id.length() > MAX_LENGTH) return Optional.empty();
        int colon = id.indexOf(':');
        // The prefix ends at the first colon, so "spell:a:b" has prefix "spell" and arg "a:b".
        String prefix = colon < 0 ? id : id.substring(0, colon);
        for (Kind kind : Kind.values()) {
            if (!kind.prefix.equals(prefix)) continue;
            // A colon must be present exactly when the kind takes an arg, so both "rage:x" and a
            // bare "spell" are rejected.
            if (colon >= 0 != kind.hasArg) continue;
            // A trailing colon means an empty arg: "spell:" is rejected.
            if (colon >= 0 && colon >= id.length() - 1) continue;  // empty arg
            return Optional.of(kind);
        }
        return Optional.empty();
    }

    /** The arg of {@code id}, empty when it has none. */
    public static String arg(String id) {
        int colon = id.indexOf(':');
        // This splits at the first colon like kindOf, so args may hold more colons. Unlike kindOf,
        // a null id throws here.
        return colon < 0 ? "" : id.substring(colon + 1);
    }

    /** A bounded, recognised id. */
    public static boolean wellFormed(String id) {
        // Only the prefix and the arg's presence are checked; the arg's content is not.
        return kindOf(id).isPresent();
    }

    private ActionIds() {}
}
