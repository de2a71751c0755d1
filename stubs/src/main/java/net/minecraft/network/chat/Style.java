// Stand-in for Minecraft 1.20.1: Style, an immutable text style (colour, bold, italic..., font).
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null);

    /**
     * Holds a ChatFormatting, where Minecraft's Style holds a TextColor that can be any RGB value.
     * This stub also has no click, hover or insertion.
     */
    private final ChatFormatting color;
    private final Boolean bold, italic, underlined, strikethrough, obfuscated;
    private final ResourceLocation font;

    private Style(ChatFormatting color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
            Boolean obfuscated, ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.font = font;
    }

    /** withColor */
    public Style m_131140_(ChatFormatting c) {
        return new Style(c, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    /** withItalic */
    public Style m_131155_(Boolean v) { return new Style(color, bold, v, underlined, strikethrough, obfuscated, font); }

    /** withFont */
    public Style m_131150_(ResourceLocation f) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, f);
    }

    /** applyTo: this style's set values over the other's */
    public Style m_131146_(Style o) {
        if (this == f_131099_) return o;
        if (o == f_131099_) return this;
        return new Style(color != null ? color : o.color, bold != null ? bold : o.bold, italic != null ? italic : o.italic,
                underlined != null ? underlined : o.underlined, strikethrough != null ? strikethrough : o.strikethrough,
                obfuscated != null ? obfuscated : o.obfuscated, font != null ? font : o.font);
    }

    /** applyFormat: a colour replaces the colour, a format switches itself on, RESET clears */
    public Style m_131157_(ChatFormatting f) {
        switch (f) {
            case RESET: return f_131099_;
            case BOLD: return new Style(color, true, italic, underlined, strikethrough, obfuscated, font);
            case ITALIC: return new Style(color, bold, true, underlined, strikethrough, obfuscated, font);
            case UNDERLINE: return new Style(color, bold, italic, true, strikethrough, obfuscated, font);
            case STRIKETHROUGH: return new Style(color, bold, italic, underlined, true, obfuscated, font);
            case OBFUSCATED: return new Style(color, bold, italic, underlined, strikethrough, true, font);
            default: return m_131140_(f);
        }
    }

    void writeJson(com.google.gson.JsonObject o) {
        if (color != null) o.addProperty("color", color.name().toLowerCase(java.util.Locale.ROOT));
        if (bold != null) o.addProperty("bold", bold);
        if (italic != null) o.addProperty("italic", italic);
        if (underlined != null) o.addProperty("underlined", underlined);
        if (strikethrough != null) o.addProperty("strikethrough", strikethrough);
        if (obfuscated != null) o.addProperty("obfuscated", obfuscated);
        if (font != null) o.addProperty("font", font.toString());
    }

    static Style readJson(com.google.gson.JsonObject o) {
        java.util.function.Function<String, Boolean> b = k -> o.has(k) ? o.get(k).getAsBoolean() : null;
        // A "#rrggbb" colour or an unknown name throws IllegalArgumentException from valueOf here,
        // where Minecraft's TextColor.parseColor reads hex colours and gives null for unknown
        // names. A format name such as "bold" is also accepted as a colour.
        return new Style(o.has("color") ? ChatFormatting.valueOf(o.get("color").getAsString().toUpperCase(java.util.Locale.ROOT)) : null,
                b.apply("bold"), b.apply("italic"), b.apply("underlined"), b.apply("strikethrough"), b.apply("obfuscated"),
                o.has("font") ? new ResourceLocation(o.get("font").getAsString()) : null);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && s.color == color && Objects.equals(s.bold, bold) && Objects.equals(s.italic, italic)
                && Objects.equals(s.underlined, underlined) && Objects.equals(s.strikethrough, strikethrough)
                && Objects.equals(s.obfuscated, obfuscated) && Objects.equals(s.font, font);
    }

    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, font); }

    @Override public String toString() {
        return "Style{color=" + (color == null ? null : color.name()) + ", bold=" + bold + ", italic=" + italic + ", font=" + font + "}";
    }
}
