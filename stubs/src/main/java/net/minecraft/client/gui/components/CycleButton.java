// Stand-in for Minecraft 1.20.1: CycleButton, a button that steps through a list of values on each click.
package net.minecraft.client.gui.components;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final Component caption;
    private final List<T> values;
    private final Function<T, Component> labels;
    private final OnValueChange<T> onChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component caption, List<T> values,
            int index, Function<T, Component> labels, OnValueChange<T> onChange) {
        super(x, y, width, height, Component.m_237119_());
        this.caption = caption;
        this.values = values;
        this.index = index;
        this.labels = labels;
        this.onChange = onChange;
        updateMessage();
    }

    private void updateMessage() {
        m_93666_(Component.m_237113_(caption.getString() + ": " + labels.apply(m_168883_()).getString()));
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> labels) {
        return new Builder<>(labels);
    }

    /** onOffBuilder */
    public static Builder<Boolean> m_168916_(boolean initial) {
        return new Builder<Boolean>(on -> Component.m_237115_(on ? "options.on" : "options.off"))
                .m_168961_(Boolean.TRUE, Boolean.FALSE).m_168948_(initial);
    }

    public T m_168883_() {
        return values.get(index);
    }

    @Override
    public void m_5691_() {
        index = (index + (net.minecraft.client.gui.screens.Screen.m_96638_() ? values.size() - 1 : 1))
                % values.size();
        updateMessage();
        onChange.m_168965_(this, m_168883_());
    }

    public interface OnValueChange<T> {
        void m_168965_(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> labels;
        private List<T> values = List.of();
        private T initial;

        public Builder(Function<T, Component> labels) {
            this.labels = labels;
        }

        @SafeVarargs
        public final Builder<T> m_168961_(T... values) {
            this.values = Arrays.asList(values);
            return this;
        }

        public Builder<T> m_168948_(T initial) {
            this.initial = initial;
            return this;
        }

        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component caption,
                OnValueChange<T> onChange) {
            // With no values, building fails with an index error when the label is made, while
            // Minecraft's builder throws an IllegalStateException.
            int i = initial == null ? 0 : Math.max(0, values.indexOf(initial));
            return new CycleButton<>(x, y, width, height, caption, values, i, labels, onChange);
        }
    }
}
