package co.elberio.PathCraft.rules;

/**
 * Armor Class arithmetic. AC = 10 + armor + shield + capped Dex + size +
 * natural + deflection + dodge + misc.
 */
public final class ArmorClass {
    /**
     * AC granted by vanilla armor points and toughness: one per four,
     * rounded down.
     */
    public static int fromArmor(double armorPoints, double toughness) {
        // 20 armor + 8 toughness = 28 / 4 gives 7; 15 armor alone gives 3.
        return (int) Math.floor((armorPoints + toughness) / 4.0);
    }

    public static double total(int armorBonus, double shieldBonus, int dexMod, int maxDex,
                               double size, double natural, double deflection, double dodge, double misc) {
        // Only a positive Dex is held back by maxDex; a negative modifier always passes through
        // whole.
        return 10 + armorBonus + shieldBonus + Math.min(dexMod, maxDex)
                + size + natural + deflection + dodge + misc;
    }

    /**
     * Touch AC for a mob: 10 plus a third of its AC above 10, rounded down.
     */
    public static int mobTouch(double defense) {
        // floor rounds a weak mob down: defense 8 gives floor(-2/3) = -1, so touch 9. Defense 22
        // gives 14.
        return 10 + (int) Math.floor((defense - 10) / 3.0);
    }

    private ArmorClass() {
    }
}
