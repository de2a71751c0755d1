// Stand-in for Minecraft 1.20.1: ArmorStand, a living-like stand that wears equipment.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ArmorStand extends net.minecraft.world.entity.LivingEntity {
    private boolean showArms, noBasePlate;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }

    @Override public boolean m_5801_() { return false; }

    public void m_31675_(boolean b) { showArms = b; }
    public void m_31678_(boolean b) { noBasePlate = b; }
}
