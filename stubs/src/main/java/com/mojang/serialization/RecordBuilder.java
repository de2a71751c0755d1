// Stand-in for Mojang DataFixerUpper (codecs): RecordBuilder, collects a record's fields while encoding.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface RecordBuilder<T> {
    RecordBuilder<T> add(String key, T value);

    RecordBuilder<T> add(String key, DataResult<T> value);

    DataResult<T> build(T prefix);

    /** The builder DynamicOps hand out: fields in order, the first error kept. */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<String, T> entries = new LinkedHashMap<>();
        private Supplier<String> error;

        public MapBuilder(DynamicOps<T> ops) { this.ops = ops; }

        @Override public RecordBuilder<T> add(String key, T value) {
            entries.put(key, value);
            return this;
        }

        @Override public RecordBuilder<T> add(String key, DataResult<T> value) {
            value.result().ifPresent(v -> entries.put(key, v));
            value.error().ifPresent(e -> {
                Supplier<String> before = error;
                error = before == null ? e::message : () -> before.get() + "; " + e.message();
            });
            return this;
        }

        @Override public DataResult<T> build(T prefix) {
            DataResult<T> built = ops.mergeToMap(prefix, entries);
            if (error == null) return built;
            Supplier<String> message = error;
            return built.flatMap(v -> DataResult.error(message, v));
        }
    }
}
