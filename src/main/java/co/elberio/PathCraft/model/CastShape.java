package co.elberio.PathCraft.model;

import java.util.Collection;

/** The geometry of a cast: which area a spell's effect covers. Burst, zone and transmute effects are spheres, cone and line effects take
 *  their own shapes; every other effect type has no area. */
public final class CastShape {

    public enum Kind { NONE, SPHERE, CONE, LINE }

    /** The cast's area: its geometry plus the size numbers — a sphere's {@code size} is a radius, a cone's a length with a {@code halfAngle},
     *  a line's a length. */
    public record Area(Kind kind, double size, double halfAngle) {
        public static final Area NONE = new Area(Kind.NONE, 0, 0);
    }

    /** The radius a sphere effect uses when it sets none. */
    private static double defaultRadius(String type) {
        // Called only for the three sphere types.
        return switch (type) {
            case "pathcraft:burst" -> 6;
            case "pathcraft:zone" -> 9;
            case "pathcraft:transmute" -> 3;
            default -> 0;
        };
    }

    /** The area this effect covers after the given metamagic is applied. */
    public static Area of(FeatureSpec effect, Collection<String> metamagic) {
        // Metamagic is applied before the sizes are read, so the area reflects anything it
        // changes. Sizes the effect sets override these defaults.
        FeatureSpec s = Metamagic.modify(effect, metamagic);
        // An unknown or non-area type yields Area.NONE.
        return switch (s.type()) {
            case "pathcraft:burst", "pathcraft:zone", "pathcraft:transmute" ->
                    new Area(Kind.SPHERE, s.number("radius_blocks", defaultRadius(s.type())), 0);
            // The defaults are length 5 and half-angle 45°, giving a 90° spread. Lines default to
            // length 36.
            case "pathcraft:cone" -> new Area(Kind.CONE, s.number("length_blocks", 5), s.number("half_angle_degrees", 45));
            case "pathcraft:line" -> new Area(Kind.LINE, s.number("length_blocks", 36), 0);
            default -> Area.NONE;
        };
    }

    private CastShape() {
    }
}
