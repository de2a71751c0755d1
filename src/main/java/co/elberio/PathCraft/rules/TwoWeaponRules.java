package co.elberio.PathCraft.rules;

/** Two-weapon fighting attack penalties for the main and off hand, eased by a
 *  light off-hand weapon and by training. */
public final class TwoWeaponRules {

    /** Main-hand base penalty (two weapons). */
    public static final int MAIN = -6;

    /** Off-hand base penalty (two weapons). */
    public static final int OFF = -10;

    /** The main-hand penalty: {@link #MAIN} (−6), eased 2 when the off-hand is
     *  light, 2 more when trained. */
    public static int main(boolean offHandLight, boolean improvedTwf) {
        // Light and trained together give −2.
        return MAIN + (offHandLight ? 2 : 0) + (improvedTwf ? 2 : 0);
    }

    /** The off-hand penalty: {@link #OFF} (−10), eased 2 when the off-hand is
     *  light, 6 more when trained. */
    public static int off(boolean offHandLight, boolean twf) {
        // Light and trained together give −2. Trained alone gives −4.
        return OFF + (offHandLight ? 2 : 0) + (twf ? 6 : 0);
    }

    private TwoWeaponRules() {}
}
