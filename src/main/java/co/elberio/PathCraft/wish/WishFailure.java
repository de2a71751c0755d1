package co.elberio.PathCraft.wish;

/**
 * A wish that could not be carried out, with a flag for whether it was refused.
 */
public final class WishFailure extends Exception {
    /**
     * Tells a declined wish from one that could not be carried out. Every failure thrown in
     * WishJson passes false.
     */
    private final boolean refused;

    public WishFailure(boolean refused, String message) {
        super(message);
        this.refused = refused;
    }

    public boolean refused() { return refused; }
}
