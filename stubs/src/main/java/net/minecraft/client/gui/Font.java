// Stand-in for Minecraft 1.20.1: Font, a fixed-width font (every char is 6 px wide, lines 9 px tall).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        // Formatting codes such as a ChatFormatting string count as two characters here (12 px),
        // while Minecraft's font gives them no width.
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int m_92852_(Component text) {
        return text == null ? 0 : m_92895_(text.getString());
    }

    /** plainSubstrByWidth: the longest prefix that fits in width. */
    public String m_92834_(String text, int width) {
        int n = Math.max(0, Math.min(text.length(), width / CHAR_WIDTH));
        return text.substring(0, n);
    }

    /** split: word-wraps the text into lines no wider than width. */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text.getString(), width)) out.add(new Line(line));
        return out;
    }

    /** The plain lines the text wraps into at this width. */
    public static List<String> wrap(String text, int width) {
        int max = Math.max(1, width / CHAR_WIDTH);
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                while (word.length() > max) {
                    if (line.length() > 0) { out.add(line.toString()); line.setLength(0); }
                    out.add(word.substring(0, max));
                    word = word.substring(max);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > max) {
                    out.add(line.toString());
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            out.add(line.toString());
        }
        return out;
    }

    /** The plain text of a sequence this font made (other sequences read as empty). */
    public static String text(FormattedCharSequence seq) {
        return seq instanceof Line l ? l.text : "";
    }

    /** One wrapped line of text. */
    private record Line(String text) implements FormattedCharSequence {
    }
}
