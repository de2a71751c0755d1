/*
 * Prices six ability scores against a point budget: cost looks one score up in a fixed table,
 * total sums six costs and throws on a bad count or score, and valid checks count and range itself
 * so it returns false instead of throwing before it compares the sum with the budget.
 */
package co.elberio.PathCraft.model;

/**
 * The point-buy cost table for ability scores from 7 to 18, and the default budget.
 */
public final class PointBuy {

    public static final int MIN_SCORE = 7;
    public static final int MAX_SCORE = 18;
    public static final int DEFAULT_BUDGET = 20;

    /**
     * Indexed by score minus MIN_SCORE, so the twelve entries cover 7 to 18: a 10 costs 0, a 7
     * gives back 4 points, a 14 costs 5 and an 18 costs 17.
     */
    private static final int[] COST = {-4, -2, -1, 0, 1, 2, 3, 5, 7, 10, 13, 17};

    public static int cost(int score) {
        if (score < MIN_SCORE || score > MAX_SCORE) {
            throw new IllegalArgumentException("A point-buy score is " + MIN_SCORE + " to " + MAX_SCORE + ", got " + score);
        }
        return COST[score - MIN_SCORE];
    }

    public static int total(int[] scores) {
        if (scores.length != 6) {
            throw new IllegalArgumentException("A character has six ability scores");
        }
        int total = 0;
        for (int score : scores) {
            total += cost(score);
        }
        return total;
    }

    /** Whether these scores are buyable within the budget. */
    public static boolean valid(int[] scores, int budget) {
        if (scores.length != 6) {
            return false;
        }
        for (int score : scores) {
            if (score < MIN_SCORE || score > MAX_SCORE) {
                return false;
            }
        }
        return total(scores) <= budget;
    }

    private PointBuy() {
    }
}
