// Stand-in for Minecraft 1.20.1: Biome, a biome's climate (temperature and whether it has rain).
package net.minecraft.world.level.biome;

public class Biome {
    private final float temperature;
    private final boolean hasPrecipitation;

    public Biome(float temperature, boolean hasPrecipitation) { this.temperature = temperature; this.hasPrecipitation = hasPrecipitation; }

    public float m_47554_() { return temperature; }
    public boolean m_264473_() { return hasPrecipitation; }
}
