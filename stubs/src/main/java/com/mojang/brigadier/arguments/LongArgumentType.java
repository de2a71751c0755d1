// Stand-in for Mojang brigadier (command parsing): LongArgumentType, a long within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {
    private final long minimum, maximum;

    private LongArgumentType(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static LongArgumentType longArg(long min) { return new LongArgumentType(min, Long.MAX_VALUE); }

    public static long getLong(CommandContext<?> context, String name) { return context.getArgument(name, long.class); }

    @Override public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long result = reader.readLong();
        if (result < minimum) {
            reader.setCursor(start);
            throw BuiltInExceptions.LONG_TOO_LOW.createWithContext(reader, result, minimum);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw BuiltInExceptions.LONG_TOO_HIGH.createWithContext(reader, result, maximum);
        }
        return result;
    }

    /**
     * This stub always prints both bounds, so longArg(5) shows Long.MAX_VALUE as well, while
     * brigadier prints "longArg(5)" or "longArg()".
     */
    @Override public String toString() { return "longArg(" + minimum + ", " + maximum + ")"; }
}
