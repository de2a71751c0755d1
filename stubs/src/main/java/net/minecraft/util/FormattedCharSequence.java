// Stand-in for Minecraft 1.20.1: FormattedCharSequence, a line of styled text ready for drawing.
package net.minecraft.util;

/**
 * Minecraft's version is built on accept(sink) and has no text() method.
 */
public interface FormattedCharSequence {
    /** EMPTY */
    FormattedCharSequence f_13691_ = () -> "";

    /** The characters of this sequence, styles dropped (what the stand-in's GUI records). */
    String text();
}
