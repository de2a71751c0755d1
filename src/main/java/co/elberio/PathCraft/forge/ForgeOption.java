package co.elberio.PathCraft.forge;

import net.minecraft.network.chat.Component;

/**
 * One forgeable modification a character can choose when forging. {@code id} is a
 * tagged key — {@code "enhance:n"}, {@code "ability:id"}, {@code "enchant:key:level"},
 * {@code "record:family"} and so on — whose prefix decides the {@link Kind}.
 * {@code added} counts against the item's remaining capacity and {@code tier}
 * compares against the mod's ceiling.
 */
public record ForgeOption(
        String id,
        Component label,
        int added,
        int usedAfter,
        int requiredCl,
        int lapis,
        int levels,
        int tier,
        int seconds,
        boolean usesSource
) {
    public enum Kind { ENHANCE, ABILITY, ENCHANT, RECORD, COPY, SCRIBE, WAND, STAFF, RECHARGE, WONDROUS, TOOL }

    /**
     * Prefixes are tested in order. Anything unmatched, including an id with no recognised prefix,
     * counts as ENCHANT, so a new prefix must be added here or it is read as an enchantment.
     */
    public Kind kind() {
        return id.startsWith("enhance:") ? Kind.ENHANCE
                : id.startsWith("ability:") ? Kind.ABILITY
                : id.startsWith("record:") ? Kind.RECORD
                : id.startsWith("copy:") ? Kind.COPY
                : id.startsWith("scribe:") ? Kind.SCRIBE
                : id.startsWith("wand:") ? Kind.WAND
                : id.startsWith("staff:") ? Kind.STAFF
                : id.startsWith("recharge:") ? Kind.RECHARGE
                : id.startsWith("wondrous:") ? Kind.WONDROUS
                : id.startsWith("tool:") ? Kind.TOOL : Kind.ENCHANT;
    }

    /** Whether this option lies outside the item's enhancement capacity. */
    public boolean offCapacity() {
        // Only ENHANCE, ABILITY and ENCHANT count against capacity. A new Kind counts against
        // capacity unless it is added to this list.
        return kind() == Kind.RECORD || kind() == Kind.COPY || kind() == Kind.SCRIBE
                || kind() == Kind.WAND || kind() == Kind.STAFF || kind() == Kind.RECHARGE
                || kind() == Kind.WONDROUS || kind() == Kind.TOOL;
    }

    /** The enchantment id inside an {@code "enchant:key:level"} id. */
    public String enchantment() { return id.substring(id.indexOf(':') + 1, id.lastIndexOf(':')); }

    /** The level inside an {@code "enchant:key:level"} id. */
    public int level() { return Integer.parseInt(id.substring(id.lastIndexOf(':') + 1)); }
}
