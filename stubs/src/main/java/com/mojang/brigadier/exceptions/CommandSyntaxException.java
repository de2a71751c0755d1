// Stand-in for Mojang brigadier (command parsing): CommandSyntaxException, declared as the mod calls it.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
