// Stand-in for Mojang DataFixerUpper (codecs): DynamicOps, how codecs read and write one data format.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/**
 * mergeToMap takes String keys here, whereas DataFixerUpper's DynamicOps merges maps keyed by
 * values of type T.
 */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createBoolean(boolean value);

    T createList(Stream<T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<MapLike<T>> getMap(T input);

    /** The prefix map (or an empty one) with the entries added. */
    DataResult<T> mergeToMap(T prefix, Map<String, T> entries);

    default RecordBuilder<T> mapBuilder() { return new RecordBuilder.MapBuilder<>(this); }
}
