package co.elberio.PathCraft.model;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;

/**
 * A Sage listing: its tier and slot, weight, prices, use limit, XP and what it sells.
 */
public record SageListingDef(
        String id,
        int tier,
        int slot,
        int weight,
        Price price,
        Price second,
        int maxUses,
        int xp,
        Sells sells
) {

    /** The producer types a listing can name. */
    public static final Set<String> TYPES = Set.of("item", "scroll", "potion", "wand", "wondrous",
            "masterwork", "book", "pool");

    /** Tier and slot counts. */
    public static final int TIERS = 5;
    public static final int SLOTS = 2;

    /** An item price; {@link #NONE} for no price. */
    public record Price(String item, int count) {
        /**
         * isNone checks only the item, so any price with an empty item counts as no price whatever
         * its count.
         */
        public static final Price NONE = new Price("", 0);

        public boolean isNone() {
            return item.isEmpty();
        }
    }

    /**
     * What a listing sells: a producer type, its params, and the nested listings in
     * {@code from}.
     */
    public record Sells(String type, JsonObject params, List<Sells> from) {
        public Sells {
            // Only the nested list is copied. params is kept as given, so later changes to it show
            // through.
            from = List.copyOf(from);
        }
    }
}
