// Stand-in for Mojang brigadier (command parsing): Suggestion, one completion replacing a range of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

import java.util.Objects;

public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text) { this(range, text, null); }

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() { return range; }
    public String getText() { return text; }

    /** The input with this suggestion applied. */
    public String apply(String input) {
        if (range.getStart() == 0 && range.getEnd() == input.length()) return text;
        return input.substring(0, range.getStart()) + text + input.substring(range.getEnd());
    }

    /** This suggestion widened to a larger range of the same command. */
    public Suggestion expand(String command, StringRange range) {
        if (range.equals(this.range)) return this;
        StringBuilder b = new StringBuilder();
        if (range.getStart() < this.range.getStart()) b.append(command, range.getStart(), this.range.getStart());
        b.append(text);
        if (range.getEnd() > this.range.getEnd()) b.append(command, this.range.getEnd(), range.getEnd());
        return new Suggestion(range, b.toString(), tooltip);
    }

    @Override public int compareTo(Suggestion o) { return text.compareTo(o.text); }

    @Override public boolean equals(Object o) {
        return o instanceof Suggestion s && s.range.equals(range) && s.text.equals(text) && Objects.equals(s.tooltip, tooltip);
    }

    @Override public int hashCode() { return Objects.hash(range, text, tooltip); }
    /**
     * Leaves out the tooltip, which brigadier's own toString also prints.
     */
    @Override public String toString() { return "Suggestion{range=" + range + ", text='" + text + "'}"; }
}
