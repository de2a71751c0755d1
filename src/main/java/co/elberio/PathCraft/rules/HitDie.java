package co.elberio.PathCraft.rules;

/**
 * Hit dice with the health they give at first level and at each later
 * level.
 */
public enum HitDie {
    /**
     * Each die step adds one at first level and a quarter at each later level.
     */
    D6(3, 1), D8(4, 1.25), D10(5, 1.5), D12(6, 1.75);

    private final double firstLevel;
    private final double perLevel;

    HitDie(double firstLevel, double perLevel) {
        this.firstLevel = firstLevel;
        this.perLevel = perLevel;
    }

    public double firstLevel() {
        return firstLevel;
    }

    public double perLevel() {
        return perLevel;
    }
}
