package co.elberio.PathCraft.rules;

/**
 * Chef's hunger bonus: vanilla's saturation restore (nutrition × saturation
 * modifier × 2) topped up by the marked percent.
 */
public final class ChefMarks {
    /** The mark thresholds, in percent above baseline. */
    public static final int[] STEPS = {10, 25, 50};

    /**
     * The mark shown for a multiplier: whole percent above baseline mapped
     * to the highest mark reached. The epsilon keeps a multiplier that lands
     * a hair below a threshold from losing its mark.
     */
    public static int percent(double multiplier) {
        // Multiplier 1.3 gives 30, which marks 25; anything under 1.1 gives 0.
        double pct = (multiplier - 1.0)*100.0 + 1.0e-9;
        int mark = 0;
        for (int step : STEPS) {
            // STEPS is ascending, so the last step reached is the highest one.
            if (pct >= step) {
                mark = step;
            }
        }
        return mark;
    }

    /** Vanilla's saturation restore for a food: nutrition × modifier × 2. */
    public static float saturation(int nutrition, float saturationModifier) {
        return nutrition*saturationModifier*2.0F;
    }

    /** The chef's top-up on vanilla's restore: the marked percent of it again. */
    public static float extra(int nutrition, float saturationModifier, int percent) {
        // Nutrition 6 with modifier 0.6 restores 7.2; at 25% the top-up is 1.8. Zero or negative
        // percents add nothing.
        return percent <= 0 ? 0 : saturation(nutrition, saturationModifier)*percent/100.0F;
    }

    private ChefMarks() {
    }
}
