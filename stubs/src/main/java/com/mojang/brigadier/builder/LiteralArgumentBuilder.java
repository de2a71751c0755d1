// Stand-in for Mojang brigadier (command parsing): LiteralArgumentBuilder, declared as the mod calls it.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> {
}
