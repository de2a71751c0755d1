// Stand-in for Minecraft 1.20.1: DamageType, a registered kind of damage (its message id).
package net.minecraft.world.damagesource;

public class DamageType {
    private final String msgId;

    public DamageType(String msgId) {
        this.msgId = msgId;
    }

    /** Whether armour and resistance do not reduce it (magic, wither, kill, starvation...). */
    public boolean bypassesArmor() {
        // A fixed list here; the game instead checks a bypasses-armour damage-type tag that data
        // packs can change.
        return switch (msgId) {
            case "magic", "indirectMagic", "wither", "genericKill", "starve", "outOfWorld", "drown", "onFire", "freeze", "sonic_boom", "fall", "flyIntoWall", "dryout" -> true;
            default -> false;
        };
    }

    /** Whether fire resistance prevents it. */
    public boolean fire() { return switch (msgId) { case "inFire", "onFire", "lava" -> true; default -> false; }; }

    /** msgId */
    public String f_268677_() { return msgId; }
}
