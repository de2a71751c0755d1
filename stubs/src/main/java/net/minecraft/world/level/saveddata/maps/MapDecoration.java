// Stand-in for Minecraft 1.20.1: MapDecoration, an icon on a map at map coordinates (-128..127, two per pixel).
package net.minecraft.world.level.saveddata.maps;

public class MapDecoration {
    private final Type type;
    private final byte x, y;

    /**
     * Takes no rotation or name, unlike Minecraft's decoration.
     */
    public MapDecoration(Type type, byte x, byte y) {
        this.type = type; this.x = x; this.y = y;
    }

    public Type m_77803_() { return type; }
    public byte m_77804_() { return x; }
    public byte m_77805_() { return y; }

    public enum Type {
        PLAYER, FRAME, RED_MARKER, BLUE_MARKER, TARGET_X, TARGET_POINT, PLAYER_OFF_MAP, PLAYER_OFF_LIMITS,
        MANSION, MONUMENT, BANNER_WHITE, BANNER_ORANGE, BANNER_MAGENTA, BANNER_LIGHT_BLUE, BANNER_YELLOW,
        BANNER_LIME, BANNER_PINK, BANNER_GRAY, BANNER_LIGHT_GRAY, BANNER_CYAN, BANNER_PURPLE, BANNER_BLUE,
        BANNER_BROWN, BANNER_GREEN, BANNER_RED, BANNER_BLACK, RED_X;

        public byte m_77871_() { return (byte) ordinal(); }
        public static Type m_77854_(byte icon) { return icon >= 0 && icon < values().length ? values()[icon] : PLAYER; }
    }
}
