package co.elberio.PathCraft.config;

/**
 * How parties are treated: whether a world is played solo or as a group.
 */
public enum PartyMode
{
    /** Singleplayer not open to LAN is solo; anything else is a party. */
    AUTO,
    /** Solo always. */
    SOLO,
    /** Group always. */
    GROUP;

    /**
     * Whether the world is played solo under this mode.
     */
    public boolean isSolo(final boolean singleplayer, final boolean openToLan)
    {
        return switch (this)
        {
            case SOLO -> true;
            case GROUP -> false;
            // For example, singleplayer opened to LAN is a group, and a dedicated server, where
            // singleplayer is false, is never solo under AUTO.
            case AUTO -> singleplayer && !openToLan;
        };
    }
}
