// Stand-in for Minecraft 1.20.1: PrimedTnt, lit TNT with the entity that lit it.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends net.minecraft.world.entity.Entity {
    private LivingEntity owner;
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }

    @SuppressWarnings("unchecked")
    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this((EntityType<PrimedTnt>) EntityType.m_20632_("minecraft:tnt").orElseThrow(), level);
        m_6034_(x, y, z);
        this.owner = owner;
    }

    /** getOwner */
    public LivingEntity m_19749_() { return owner; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The fuse ending only removes the entity here, with no explosion as in Minecraft.
        if (--fuse <= 0) m_146870_();
    }
}
