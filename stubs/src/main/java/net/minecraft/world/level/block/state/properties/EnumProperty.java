// Stand-in for Minecraft 1.20.1: EnumProperty, a block state property over an enum's constants.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class EnumProperty<T extends Enum<T> & net.minecraft.util.StringRepresentable> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) {
        super(name, clazz);
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T> & net.minecraft.util.StringRepresentable> EnumProperty<T> m_61587_(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }
    public static <T extends Enum<T> & net.minecraft.util.StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz) {
        return m_61587_(name, clazz);
    }

    @Override public Collection<T> m_6908_() { return values; }
    /**
     * The game uses the value's serialized name; this lowercases the Java constant name instead.
     */
    @Override public String m_6940_(T value) { return value.name().toLowerCase(Locale.ROOT); }
    @Override public Optional<T> m_6215_(String text) {
        return values.stream().filter(v -> m_6940_(v).equals(text)).findFirst();
    }
}
