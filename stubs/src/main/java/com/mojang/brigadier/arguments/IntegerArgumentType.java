// Stand-in for Mojang brigadier (command parsing): IntegerArgumentType, declared as the mod calls it.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
