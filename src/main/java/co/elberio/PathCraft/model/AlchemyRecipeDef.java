package co.elberio.PathCraft.model;

import java.util.List;

/**
 * An alchemy recipe: its check DC, brewing time in {@code seconds}, the ingredients consumed, the result item and count, and an optional
 * prerequisite.
 */
public record AlchemyRecipeDef(String id, int dc, int seconds, List<Ingredient> ingredients, String result, int count, String requires) {

    /**
     * One entry per item id, giving how many one brew consumes.
     */
    public record Ingredient(String item, int count) {}

    /** A recipe with no prerequisite. */
    public AlchemyRecipeDef(String id, int dc, int seconds, List<Ingredient> ingredients, String result, int count) {
        this(id, dc, seconds, ingredients, result, count, "");
    }
}
