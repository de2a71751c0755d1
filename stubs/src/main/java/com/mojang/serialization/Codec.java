// Stand-in for Mojang DataFixerUpper (codecs): Codec, declared as the mod calls it.
package com.mojang.serialization;

public interface Codec<A> {
}
