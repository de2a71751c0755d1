// Stand-in for Mojang brigadier (command parsing): LongArgumentType, declared as the mod calls it.
package com.mojang.brigadier.arguments;

public class LongArgumentType {
}
