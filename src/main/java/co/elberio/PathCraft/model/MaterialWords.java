package co.elberio.PathCraft.model;

import java.util.Map;
import java.util.Optional;

/**
 * The material vocabulary of tool ids: which unit item a {@code <material>_*}
 * item counts as.
 */
public final class MaterialWords {

    /** The material words of vanilla tool tiers and the item or tag each one stands for. */
    private static final Map<String, String> UNITS = Map.of(
            "wooden", "#minecraft:planks",
            "stone", "#minecraft:stone_tool_materials",
            "copper", "minecraft:copper_ingot",
            "iron", "minecraft:iron_ingot",
            "golden", "minecraft:gold_ingot",
            "diamond", "minecraft:diamond",
            "emerald", "minecraft:emerald",
            "amethyst", "minecraft:amethyst_shard",
            "netherite", "minecraft:netherite_ingot");

    /**
     * The unit an item counts as, taken from the first word of its path, or
     * empty when that word is no known material.
     *
     * @param itemId a namespaced id, e.g. {@code minecraft:iron_axe}
     */
    public static Optional<String> unitOf(String itemId) {
        // With no colon, indexOf gives -1 and the whole id is taken as the path.
        String path = itemId.substring(itemId.indexOf(':') + 1);
        int word = path.indexOf('_');
        // Only the word before the first underscore counts. For example, minecraft:iron_axe gives
        // "iron" and so minecraft:iron_ingot. An id with no underscore gives empty. Values
        // starting with # are item tags.
        return word < 0 ? Optional.empty() : Optional.ofNullable(UNITS.get(path.substring(0, word)));
    }

    private MaterialWords() {
    }
}
