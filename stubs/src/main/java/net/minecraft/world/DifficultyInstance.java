// Stand-in for Minecraft 1.20.1: DifficultyInstance, the local difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
    private final float effectiveDifficulty;

    /**
     * Takes the effective difficulty outright; Minecraft's computes it from difficulty, times and
     * moon brightness.
     */
    public DifficultyInstance(float effectiveDifficulty) { this.effectiveDifficulty = effectiveDifficulty; }

}
