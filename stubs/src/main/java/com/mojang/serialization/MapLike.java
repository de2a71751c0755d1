// Stand-in for Mojang DataFixerUpper (codecs): MapLike, read access to a map value of some format.
package com.mojang.serialization;

/**
 * Only get(String) here; DFU's MapLike also has get(T) and entries().
 */
public interface MapLike<T> {
    /** The value under the key, or null. */
    T get(String key);
}
