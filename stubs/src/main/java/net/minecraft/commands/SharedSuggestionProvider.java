// Stand-in for Minecraft 1.20.1: SharedSuggestionProvider, the suggestion helpers commands use.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /** suggest(Iterable): candidates matching what is typed, at the start or after an '_' */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates)
            if (matchesSubStr(remaining, candidate.toLowerCase(Locale.ROOT))) builder.suggest(candidate);
        return builder.buildFuture();
    }

    /** suggest(Stream) */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder builder) {
        return m_82970_(candidates::iterator, builder);
    }

    /** matchesSubStr */
    static boolean matchesSubStr(String input, String candidate) {
        int i = 0;
        while (!candidate.startsWith(input, i)) {
            i = candidate.indexOf('_', i);
            if (i < 0) return false;
            i++;
        }
        return true;
    }
}
