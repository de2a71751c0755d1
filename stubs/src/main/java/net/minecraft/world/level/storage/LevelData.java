// Stand-in for Minecraft 1.20.1: LevelData, what every level knows of its weather.
package net.minecraft.world.level.storage;

public interface LevelData {
    boolean m_6533_();
    default boolean isRaining() { return m_6533_(); }
    boolean m_6534_();
    default boolean isThundering() { return m_6534_(); }
    void m_5557_(boolean raining);
}
