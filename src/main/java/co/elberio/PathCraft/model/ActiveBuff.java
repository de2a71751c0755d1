package co.elberio.PathCraft.model;

/** A timed buff on a creature: the spell that applied it, the caster level it was cast at, and the game tick it runs out at. */
public record ActiveBuff(String spell, int casterLevel, long until) {

    /**
     * The check is strict, so the buff is already inactive at the until tick.
     */
    public boolean activeAt(long gameTime) {
        return until > gameTime;
    }
}
