package co.elberio.PathCraft.network;

/**
 * Client-local copies of break-speed multipliers; {@link #reset()} returns them all to 1.
 */
public final class ClientRates {

    /**
     * Each starts at 1, the neutral multiplier, which reset() restores; keep both places in step.
     */
    public static volatile float stoneBreakSpeed = 1f;
    public static volatile float woodBreakSpeed = 1f;
    public static volatile float crewBreakSpeed = 1f;

    public static void reset() {
        stoneBreakSpeed = 1f;
        woodBreakSpeed = 1f;
        crewBreakSpeed = 1f;
    }

    private ClientRates() {}
}
