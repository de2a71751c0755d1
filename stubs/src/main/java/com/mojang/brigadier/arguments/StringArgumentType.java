// Stand-in for Mojang brigadier (command parsing): StringArgumentType, declared as the mod calls it.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
