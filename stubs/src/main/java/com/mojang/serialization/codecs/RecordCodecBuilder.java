// Stand-in for Mojang DataFixerUpper (codecs): RecordCodecBuilder, declared as the mod calls it.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder<O, F> {
}
