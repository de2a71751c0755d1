package co.elberio.PathCraft.item;

import co.elberio.PathCraft.model.SpellDef;

/**
 * An item that pays for spells with charges.
 */
public interface ChargedItem {
    /**
     * The charges one casting of {@code spell} costs. One unless an item overrides it.
     */
    default int chargeCost(SpellDef spell) {
        // An item with a flat cost of one charge need not override this.
        return 1;
    }
}
