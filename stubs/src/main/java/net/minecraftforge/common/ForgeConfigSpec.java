// Stand-in for Minecraft Forge 47 (1.20.1): ForgeConfigSpec, a config's values (defaults, ranges, enums,
// comments) read from and written to a TOML file through night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final List<Object[]> sectionComments; // {List<String> path, String comment}
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, List<Object[]> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /** Binds the loaded file; values read from it from now on. */
    public synchronized void setConfig(CommentedConfig config) {
        // This only binds the config, whereas Forge's setConfig also checks it with isCorrect,
        // corrects and saves a file that fails, and clears cached values.
        this.config = config;
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** True when every value is present and valid. */
    public boolean isCorrect(CommentedConfig config) {
        // Only the defined values are checked, whereas Forge's isCorrect also fails when the file
        // holds keys that the spec does not define.
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            if (!v.valid(raw)) return false;
        }
        return true;
    }

    /** Puts in every missing value and replaces invalid ones (out-of-range numbers are clamped); adds comments. */
    public int correct(CommentedConfig config) {
        int fixed = 0;
        for (Object[] s : sectionComments) {
            @SuppressWarnings("unchecked") List<String> p = (List<String>) s[0];
            config.setComment(p, (String) s[1]);
        }
        // Keys the spec does not define are left in place and not counted, whereas Forge's correct
        // removes them.
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            if (!v.valid(raw)) {
                config.set(v.path, v.corrected(raw));
                fixed++;
            }
            if (v.comment != null) config.setComment(v.path, v.comment);
        }
        return fixed;
    }

    /** Writes the bound file. */
    public synchronized void save() {
        if (config instanceof FileConfig file) file.save();
    }

    synchronized Object read(List<String> path) {
        return config == null ? null : config.get(path);
    }

    synchronized void write(List<String> path, Object value) {
        if (config == null) throw new IllegalStateException("Cannot set config value before config is loaded");
        config.set(path, value);
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<Object[]> sectionComments = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (comment != null) sectionComments.add(new Object[]{List.copyOf(currentPath), comment});
            comment = null;
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop the root section");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value, String extraComment) {
            value.comment = comment == null ? extraComment : extraComment == null ? comment : comment + "\n" + extraComment;
            comment = null;
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(currentPath);
            p.addAll(Arrays.asList(name.split("\\.")));
            return List.copyOf(p);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, defaultValue, o -> o != null && defaultValue.getClass().isInstance(o));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path(path), defaultValue, validator), null);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue), null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            // This always writes "min ~ max", whereas Forge shortens an integer range with an
            // unbounded end to "> min" or "< max".
            return add(new IntValue(path(path), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            StringBuilder allowed = new StringBuilder("Allowed Values: ");
            V[] all = defaultValue.getDeclaringClass().getEnumConstants();
            for (int i = 0; i < all.length; i++) allowed.append(i == 0 ? "" : ", ").append(all[i].name());
            return add(new EnumValue<>(path(path), defaultValue), allowed.toString());
        }

        /** A list (it may be empty) whose every element passes {@code elementValidator}. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ListValue<>(path(path), defaultValue, elementValidator), null);
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Unbalanced push/pop: " + currentPath);
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), List.copyOf(sectionComments));
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        private final Predicate<Object> validator;
        String comment;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public List<String> getPath() { return path; }

        boolean valid(Object raw) { return raw != null && validator.test(raw); }

        Object corrected(Object raw) { return stored(defaultValue); }

        Object stored(T value) { return value; }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        /** The file's value, or the default before the file is loaded. */
        @Override
        public T get() {
            // The bound config is read on every call, whereas Forge's caches the value until the
            // config reloads.
            Object raw = spec == null ? null : spec.read(path);
            return raw == null || !valid(raw) ? defaultValue : convert(raw);
        }

        public void set(T value) {
            spec.write(path, stored(value));
        }

        public void save() {
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, o -> o instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, o -> o instanceof Integer i && i >= min && i <= max);
            this.min = min;
            this.max = max;
        }

        @Override Object corrected(Object raw) {
            return raw instanceof Number n ? (int) Math.max(min, Math.min(max, n.longValue())) : defaultValue;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
            this.min = min;
            this.max = max;
        }

        @Override Object corrected(Object raw) {
            return raw instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : defaultValue;
        }

        @Override Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }

    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;

        ListValue(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            super(path, defaultValue, o -> o instanceof List<?> l && l.stream().allMatch(elementValidator));
            this.elementValidator = elementValidator;
        }

        /** Keeps the valid elements of a list; anything else becomes the default. */
        @Override Object corrected(Object raw) {
            return raw instanceof List<?> l ? new ArrayList<>(l.stream().filter(elementValidator).toList()) : new ArrayList<>(defaultValue);
        }

        @Override Object stored(List<? extends T> value) { return new ArrayList<>(value); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue) {
            super(path, defaultValue, o -> parse(defaultValue.getDeclaringClass(), o) != null);
        }

        private static <E extends Enum<E>> E parse(Class<E> type, Object raw) {
            if (type.isInstance(raw)) return type.cast(raw);
            if (raw instanceof String s)
                for (E e : type.getEnumConstants()) if (e.name().equalsIgnoreCase(s)) return e;
            return null;
        }

        @Override Object stored(T value) { return value.name(); }

        @Override T convert(Object raw) { return parse(defaultValue.getDeclaringClass(), raw); }
    }
}
