package co.elberio.PathCraft.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * One piece of mechanical content inside data: an archetype's changes, an
 * item's properties, a feat's benefit. The {@code type} names a feature the
 * rules engine understands; the params are whatever that feature declares.
 */
public record FeatureSpec(String type, JsonObject params) {

    /** Parses one feature object. */
    public static FeatureSpec parse(JsonElement element) {
        // Only an object is accepted. "type" must be a primitive, so a numeric or boolean type
        // passes and is read as its string form.
        if (!element.isJsonObject()) {
            throw new JsonParseException("a feature must be an object with a 'type'");
        }
        JsonObject o = element.getAsJsonObject();
        if (!o.has("type") || !o.get("type").isJsonPrimitive()) {
            throw new JsonParseException("a feature needs a 'type'");
        }
        // params is the parsed object itself, "type" included. It is not copied, so changes to
        // that object show through.
        return new FeatureSpec(o.get("type").getAsString(), o);
    }

    /** Parses an optional list of features from a content object. */
    public static List<FeatureSpec> parseList(JsonElement element) {
        List<FeatureSpec> list = new ArrayList<>();
        // An absent or JSON-null value means no features. The result is always a new mutable list.
        if (element == null || element.isJsonNull()) {
            return list;
        }
        if (!element.isJsonArray()) {
            throw new JsonParseException("features must be a list");
        }
        for (JsonElement e : element.getAsJsonArray()) {
            list.add(parse(e));
        }
        return list;
    }

    /** The feature's declared label, or its type. */
    public String label() {
        return string("label").orElse(type);
    }

    public boolean is(String featureType) {
        return type.equals(featureType);
    }

    /** The string param, if present and a primitive. */
    public Optional<String> string(String key) {
        // A JSON null is not a primitive, so it counts as absent here and in number, flag and
        // strings.
        return params.has(key) && params.get(key).isJsonPrimitive()
                ? Optional.of(params.get(key).getAsString()) : Optional.empty();
    }

    /** The numeric param, or {@code fallback} when absent or not a primitive. */
    public double number(String key, double fallback) {
        // A string primitive that is not a number throws NumberFormatException rather than
        // returning the fallback.
        return params.has(key) && params.get(key).isJsonPrimitive()
                ? params.get(key).getAsDouble() : fallback;
    }

    /** The numeric param, rounded to an integer. */
    public int integer(String key, int fallback) {
        // Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.round(number(key, fallback));
    }

    /** The boolean param. */
    public boolean flag(String key, boolean fallback) {
        // A string primitive counts as true only when it reads "true", ignoring case.
        return params.has(key) && params.get(key).isJsonPrimitive()
                ? params.get(key).getAsBoolean() : fallback;
    }

    /** A string list param (a single primitive is treated as a one-item list). */
    public List<String> strings(String key) {
        List<String> list = new ArrayList<>();
        if (!params.has(key)) {
            return list;
        }
        JsonElement e = params.get(key);
        if (e.isJsonArray()) {
            // Each element is read with getAsString, so a null, object or array element throws.
            e.getAsJsonArray().forEach(x -> list.add(x.getAsString()));
        } else if (e.isJsonPrimitive()) {
            list.add(e.getAsString());
        }
        return list;
    }

    /** Whether the feature has a "condition" or "against" param. */
    public boolean conditional() {
        // Only presence counts, so "condition": false still makes the feature conditional.
        return params.has("condition") || params.has("against");
    }
}
