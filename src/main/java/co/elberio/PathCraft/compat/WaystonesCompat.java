package co.elberio.PathCraft.compat;

import co.elberio.PathCraft.compat.waystones.WaystonesAttunements;
import co.elberio.PathCraft.travel.Attunements;

/**
 * PathCraft × Waystones: contributes a Waystones-backed attunement source.
 */
public final class WaystonesCompat {
    private WaystonesCompat() {}

    /** Register the Waystones attunement source. */
    public static void init() {
        // Every call registers a fresh WaystonesAttunements instance.
        Attunements.addSource(new WaystonesAttunements());
    }
}
