// Stand-in for Minecraft Forge 47 (1.20.1): ForgeConfigSpec, declared as the mod calls it.
package net.minecraftforge.common;

public class ForgeConfigSpec {
    public static class BooleanValue extends ConfigValue<Boolean> {
    }
    public static class Builder {
    }
    public static class ConfigValue<T> implements java.util.function.Supplier<T> {
        T value;
        public T get() { return value; }
    }
    public static class DoubleValue extends ConfigValue<Double> {
    }
    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
    }
    public static class IntValue extends ConfigValue<Integer> {
    }
}
