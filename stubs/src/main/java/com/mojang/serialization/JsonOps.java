// Stand-in for Mojang DataFixerUpper (codecs): JsonOps, DynamicOps over gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class JsonOps implements DynamicOps<JsonElement> {
    /**
     * There is no compressed counterpart to this instance, unlike DataFixerUpper's JsonOps, which
     * also offers COMPRESSED.
     */
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {}

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }
    @Override public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }
    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }
    @Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }

    @Override public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && (p.isString() || p.isNumber())) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean());
            if (p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    /**
     * A JSON null element is passed on as JsonNull here, while DataFixerUpper's JsonOps hands it
     * to codecs as null.
     */
    @Override public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray array)
            return DataResult.success(StreamSupport.stream(array.spliterator(), false).map(e -> e == null ? JsonNull.INSTANCE : e));
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override public DataResult<MapLike<JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject object)) return DataResult.error(() -> "Not a JSON object: " + input);
        return DataResult.success(new MapLike<>() {
            @Override public JsonElement get(String key) {
                JsonElement e = object.get(key);
                return e instanceof JsonNull ? null : e;
            }

            @Override public String toString() { return "MapLike[" + object + "]"; }
        });
    }

    @Override public DataResult<JsonElement> mergeToMap(JsonElement prefix, Map<String, JsonElement> entries) {
        if (!(prefix instanceof JsonObject) && prefix != empty())
            return DataResult.error(() -> "mergeToMap called with not a map: " + prefix, prefix);
        JsonObject out = new JsonObject();
        if (prefix instanceof JsonObject p) p.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        entries.forEach(out::add);
        return DataResult.success(out);
    }

    @Override public String toString() { return "JSON"; }
}
