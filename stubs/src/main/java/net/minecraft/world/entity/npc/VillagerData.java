// Stand-in for Minecraft 1.20.1: VillagerData, a villager's profession and trade level.
package net.minecraft.world.entity.npc;

/**
 * Holds no villager type, unlike vanilla, which keeps type, profession and level together.
 */
public class VillagerData {
    private static final int[] NEXT_LEVEL_XP_THRESHOLDS = {0, 10, 70, 150, 250};
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerProfession profession, int level) {
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    public VillagerProfession m_35571_() { return profession; }
    public int m_35576_() { return level; }
    /** getMaxXpPerLevel */
    public static int m_35577_(int level) { return m_35582_(level) ? NEXT_LEVEL_XP_THRESHOLDS[level] : 0; }
    /** canLevelUp */
    public static boolean m_35582_(int level) { return level >= 1 && level < 5; }
}
