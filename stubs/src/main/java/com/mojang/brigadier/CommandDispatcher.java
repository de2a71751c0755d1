// Stand-in for Mojang brigadier (command parsing): CommandDispatcher, declared as the mod calls it.
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}
