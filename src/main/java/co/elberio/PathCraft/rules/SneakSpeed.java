package co.elberio.PathCraft.rules;

/** The sneaking speed scale. */
public final class SneakSpeed {

    /** The factor turning the vanilla sneaking speed into {@code wanted} (capped
     *  at 1); 1 when {@code vanilla} is not positive or {@code wanted} is no
     *  faster than it. */
    public static float factor(float vanilla, float wanted) {
        if (vanilla <= 0.0f || wanted <= vanilla) {
            return 1.0f;
        }
        // Vanilla 0.3 with wanted 0.6 gives 2.0. A wanted above 1 is capped, giving 1/vanilla.
        return Math.min(wanted, 1.0f) / vanilla;
    }

    private SneakSpeed() {}
}
