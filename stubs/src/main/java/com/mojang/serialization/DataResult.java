// Stand-in for Mojang DataFixerUpper (codecs): DataResult, declared as the mod calls it.
package com.mojang.serialization;

public class DataResult<R> {
}
