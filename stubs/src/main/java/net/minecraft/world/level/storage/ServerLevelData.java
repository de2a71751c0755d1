// Stand-in for Minecraft 1.20.1: ServerLevelData, a server level's saved weather and its timers.
package net.minecraft.world.level.storage;

public interface ServerLevelData extends LevelData {
    void m_5565_(boolean thundering);
    int m_6537_();
    default int getClearWeatherTime() { return m_6537_(); }
    int m_6531_();
    default int getRainTime() { return m_6531_(); }
    int m_6558_();
    default int getThunderTime() { return m_6558_(); }
    void m_6393_(int ticks);
    void m_6398_(int ticks);
    void m_6399_(int ticks);
}
