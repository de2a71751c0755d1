// Stand-in for Minecraft 1.20.1: Direction, the six block faces with their axis and unit step.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public enum Direction implements net.minecraft.util.StringRepresentable {
    DOWN("down", Axis.Y, 0, -1, 0), UP("up", Axis.Y, 0, 1, 0),
    NORTH("north", Axis.Z, 0, 0, -1), SOUTH("south", Axis.Z, 0, 0, 1),
    WEST("west", Axis.X, -1, 0, 0), EAST("east", Axis.X, 1, 0, 0);

    private final String name;
    private final Axis axis;
    private final Vec3i normal;

    Direction(String name, Axis axis, int x, int y, int z) {
        this.name = name; this.axis = axis; this.normal = new Vec3i(x, y, z);
    }

    public String m_122433_() { return name; }
    public String getName() { return name; }
    public String m_7912_() { return name; }
    public Axis m_122434_() { return axis; }
    public Vec3i m_122436_() { return normal; }
    public int m_122429_() { return normal.getX(); }
    public int m_122430_() { return normal.getY(); }
    public int m_122431_() { return normal.getZ(); }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH;
            case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }
    /** Clockwise around the Y axis, seen from above; up and down have none. */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }
    /**
     * A negative value wraps by floorMod, so -1 gives EAST here; the game takes the absolute
     * remainder, which gives WEST.
     */
    public static Direction m_122407_(int i) {
        return switch (Math.floorMod(i, 4)) { case 0 -> SOUTH; case 1 -> WEST; case 2 -> NORTH; default -> EAST; };
    }
    public static Direction m_122364_(double yRot) { return m_122407_((int) Math.floor(yRot / 90.0 + 0.5)); }
    /**
     * A zero vector gives DOWN here, since every face scores 0 and beats negative infinity; the
     * game starts from a tiny positive bound and keeps NORTH.
     */
    public static Direction m_122372_(double x, double y, double z) {
        Direction best = NORTH; double most = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.m_122429_() + y * d.m_122430_() + z * d.m_122431_();
            if (dot > most) { most = dot; best = d; }
        }
        return best;
    }

    public enum Axis {
        X, Y, Z;
        public boolean m_122479_() { return this != Y; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);
        private final List<Direction> faces;
        Plane(Direction... faces) { this.faces = Arrays.asList(faces); }
        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
        public java.util.stream.Stream<Direction> m_122557_() { return faces.stream(); }
        public java.util.stream.Stream<Direction> stream() { return m_122557_(); }
        public boolean test(Direction d) { return d != null && faces.contains(d); }
    }
}
