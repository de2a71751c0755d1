package co.elberio.PathCraft.rules;

/**
 * Body scaling: height and eye height move at the full factor, while the
 * width shrinks by only a share of the height loss.
 */
public final class BodyScale {
    /** The scale factor of a small body. */
    public static final double SMALL = 0.5277777777777778;
    /** The share of the height loss that the width loses too. */
    private static final double WIDTH_SHARE = 0.17647058823529396;
    /** Reach factor of a small body. */
    public static final double SMALL_REACH = 0.5;
    /** Damage lost by a small body. */
    public static final double SMALL_DAMAGE_LOSS = 0.1;
    /** Knockback factor of a small body. */
    public static final double SMALL_KNOCKBACK = 1.2;

    /** Width, height and eye height of a body. */
    public record Size(double width, double height, double eyeHeight) {
    }

    /** The size of a body scaled by {@code scale}; unchanged when not shrunk. */
    public static Size scale(Size base, double scale) {
        // The epsilon treats a scale a hair below 1 as full size. Scales above 1 also return the
        // base size.
        if (scale >= 1.0 - 1.0e-9) {
            return base;
        }
        // At SMALL the width keeps 1 - 0.4722 × 0.1765 ≈ 0.917 of itself. The height and eye
        // height drop to ≈ 0.528.
        double width = base.width()*(1.0 - (1.0 - scale)*WIDTH_SHARE);
        return new Size(width, base.height()*scale, base.eyeHeight()*scale);
    }

    private BodyScale() {
    }
}
