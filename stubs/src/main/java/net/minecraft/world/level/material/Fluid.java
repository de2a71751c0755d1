// Stand-in for Minecraft 1.20.1: Fluid, a kind of fluid (empty, water or lava here).
package net.minecraft.world.level.material;

public class Fluid {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final Fluid WATER = new Fluid("water");
    public static final Fluid LAVA = new Fluid("lava");
    private final String name;

    private Fluid(String name) { this.name = name; }

    public String name() { return name; }
    @Override public String toString() { return "minecraft:" + name; }
}
