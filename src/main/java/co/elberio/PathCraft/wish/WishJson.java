package co.elberio.PathCraft.wish;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls the first balanced JSON object out of a model's reply, and reads what the two calls are
 * meant to say. Models may wrap their answers in other text, so the object is found by counting
 * braces.
 */
public final class WishJson {

    /** What the first call proposes: words for the player and the commands to run. */
    public record Plan(String narration, List<String> commands) {
    }

    /** The second call's verdict on the plan it was shown. */
    public record Review(boolean safe, String reason) {
    }

    private WishJson() {
    }

    /**
     * The first balanced {@code {...}} in {@code text}, ignoring braces that appear inside string
     * literals. Returns {@code null} if there is none.
     */
    public static String firstObject(String text) {
        if (text == null) return null;
        int start = text.indexOf('{');
        while (start >= 0) {
            int depth = 0;
            boolean inString = false;
            for (int i = start; i < text.length(); i++) {
                char c = text.charAt(i);
                if (inString) {
                    // Skips the escaped character, so \" inside a string does not end it and \\
                    // does not escape the quote after it.
                    if (c == '\\') {
                        i++;
                    } else if (c == '"') {
                        inString = false;
                    }
                } else if (c == '"') {
                    inString = true;
                } else if (c == '{') {
                    depth++;
                } else if (c == '}' && --depth == 0) {
                    return text.substring(start, i + 1);
                }
            }
            // If the object begun here never closes, try again from the next brace. In "{ broken
            // {\"a\":1}" the first brace never balances, and the second yields {"a":1}.
            start = text.indexOf('{', start + 1);
        }
        return null;
    }

    /**
     * Reads the first call. The answer must hold a list of commands, each of them a string.
     */
    public static Plan plan(String text) throws WishFailure {
        JsonObject object = object(text);
        JsonElement commands = object.get("commands");
        if (commands == null || !commands.isJsonArray()) {
            // Malformed answers are failures, not refusals.
            throw new WishFailure(false, "the model's answer has no list of commands");
        }
        List<String> list = new ArrayList<>();
        for (JsonElement each : commands.getAsJsonArray()) {
            if (!each.isJsonPrimitive() || !each.getAsJsonPrimitive().isString()) {
                throw new WishFailure(false, "the model's list of commands has something that is not a command");
            }
            list.add(each.getAsString());
        }
        // A missing or non-primitive narration becomes empty. A number or boolean is taken as its
        // text.
        String narration = object.has("narration") && object.get("narration").isJsonPrimitive()
                ? object.get("narration").getAsString() : "";
        return new Plan(narration, list);
    }

    /** Reads the second call. Anything but an explicit boolean verdict is a failure. */
    public static Review review(String text) throws WishFailure {
        JsonObject object = object(text);
        JsonElement safe = object.get("safe");
        // Only a JSON boolean counts, so the string "true" is rejected.
        if (safe == null || !safe.isJsonPrimitive() || !safe.getAsJsonPrimitive().isBoolean()) {
            throw new WishFailure(false, "the second call did not say yes or no");
        }
        String reason = object.has("reason") && object.get("reason").isJsonPrimitive()
                ? object.get("reason").getAsString() : "";
        return new Review(safe.getAsBoolean(), reason);
    }

    static JsonObject object(String text) throws WishFailure {
        String json = firstObject(text);
        if (json == null) {
            throw new WishFailure(false, "the model did not answer with a JSON object");
        }
        // A parse error and a value that is not an object end in the same failure.
        try {
            JsonElement parsed = JsonParser.parseString(json);
            if (parsed.isJsonObject()) return parsed.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // handled below
        }
        throw new WishFailure(false, "the model's JSON could not be read");
    }
}
