// Stand-in for Minecraft 1.20.1: Warden, the blind deep-dark guardian with its anger.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Warden extends net.minecraft.world.entity.monster.Monster {
    private final AngerManagement angerManagement = new AngerManagement();

    public Warden(EntityType<? extends Warden> type, Level level) { super(type, level); }

    public AngerManagement m_219449_() { return angerManagement; }
}
