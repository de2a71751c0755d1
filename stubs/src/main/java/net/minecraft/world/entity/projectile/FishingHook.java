// Stand-in for Minecraft 1.20.1: FishingHook, a cast bobber owned by a player.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Unlike the game's hook, this one never waits for or reacts to bites; these counters are never
 * changed.
 */
public class FishingHook extends Projectile {
    private int f_37089_; // nibble: ticks left in the current bite
    private int f_37090_; // timeUntilLured
    private int f_37091_; // timeUntilHooked
    private int f_37096_; // luck

    public FishingHook(EntityType<? extends FishingHook> type, Level level) { super(type, level); }

    /** getPlayerOwner */
    public Player m_37168_() { return m_19749_() instanceof Player p ? p : null; }
}
