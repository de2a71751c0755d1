// Stand-in for Minecraft Forge 47 (1.20.1): Tags, declared as the mod calls it.
package net.minecraftforge.common;

public class Tags {
    public static class Blocks {
    }
    public static class EntityTypes {
    }
    public static class Items {
    }
}
