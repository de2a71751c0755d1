package co.elberio.PathCraft.wish;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * What the installed mods look like, written out as JSON for a model. The sampling belongs to
 * {@link WishContext}.
 */
public final class WishMods {

    /** One mod's id, name, item count, and samples of its items and creatures. */
    public record ModSample(String id, String name, int itemCount,
                            List<String> items, List<String> entities) {}

    private WishMods() {
    }

    /**
     * The samples, mods with the most items first, written out until {@code maxMods} is reached or
     * the character budget is spent.
     */
    public static JsonArray json(List<ModSample> all, int maxMods, int maxChars) {
        JsonArray out = new JsonArray();
        // The budget counts characters of the written JSON; each mod costs its text plus one for
        // the separating comma.
        int used = 2; // the brackets of the array itself
        for (ModSample mod : all.stream()
                .sorted(Comparator.comparingInt(ModSample::itemCount).reversed()
                        .thenComparing(ModSample::id))
                .limit(maxMods).toList()) {
            JsonObject one = new JsonObject();
            one.addProperty("id", mod.id());
            one.addProperty("name", mod.name());
            one.addProperty("items", mod.itemCount());
            JsonArray items = new JsonArray();
            mod.items().forEach(items::add);
            one.add("someItems", items);
            // someCreatures is left out when empty, while someItems is always written.
            if (!mod.entities().isEmpty()) {
                JsonArray creatures = new JsonArray();
                mod.entities().forEach(creatures::add);
                one.add("someCreatures", creatures);
            }
            int cost = one.toString().length() + 1;
            // Stops at the first mod that does not fit; smaller mods after it are never tried.
            if (used + cost > maxChars) break;
            used += cost;
            out.add(one);
        }
        return out;
    }
}
