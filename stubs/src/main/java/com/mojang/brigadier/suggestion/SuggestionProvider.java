// Stand-in for Mojang brigadier (command parsing): SuggestionProvider, declared as the mod calls it.
package com.mojang.brigadier.suggestion;

public interface SuggestionProvider<S> {
}
