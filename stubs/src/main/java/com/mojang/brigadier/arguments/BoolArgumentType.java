// Stand-in for Mojang brigadier (command parsing): BoolArgumentType, declared as the mod calls it.
package com.mojang.brigadier.arguments;

public class BoolArgumentType {
}
