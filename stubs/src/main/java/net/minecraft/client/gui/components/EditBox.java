// Stand-in for Minecraft 1.20.1: EditBox, a one-line text field with a cursor, max length.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String m_94155_() {
        return value;
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) m_94144_(value);
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** Inserts text at the cursor, as far as the max length allows. */
    public void m_94164_(String text) {
        String add = text.substring(0, Math.min(text.length(), maxLength - value.length()));
        if (add.isEmpty()) return;
        value = value.substring(0, cursor) + add + value.substring(cursor);
        cursor += add.length();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        boolean over = m_5953_(mouseX, mouseY);
        m_93692_(over);
        return over;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Only control characters and DEL are turned away, whereas Minecraft also refuses the
        // section sign.
        if (!m_93696_() || !f_93623_ || c < ' ' || c == 127) return false;
        m_94164_(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || !f_93623_) return false;
        // Modifiers are ignored and only these keys act, while Minecraft's EditBox also handles
        // selection, word jumps and Ctrl+A, C, V and X.
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                }
            }
            case 261 -> { // delete
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String shown = value.isEmpty() && hint != null && !m_93696_() ? hint.getString() : value;
        graphics.record('W', m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, "[" + shown + (m_93696_() ? "_" : "") + "]");
    }
}
