// Stand-in for Mojang DataFixerUpper (codecs): JsonOps, declared as the mod calls it.
package com.mojang.serialization;

public class JsonOps {
}
