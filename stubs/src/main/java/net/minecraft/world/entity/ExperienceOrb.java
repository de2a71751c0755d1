// Stand-in for Minecraft 1.20.1: ExperienceOrb, experience points lying in the world.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }

    @SuppressWarnings("unchecked")
    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this((EntityType<ExperienceOrb>) EntityType.m_20632_("minecraft:experience_orb").orElseThrow(), level);
        m_6034_(x, y, z);
        this.value = value;
    }


    /** tick: a living player touching the orb takes its experience. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (level() == null || level().f_46443_ || m_213877_()) return;
        // Unlike the game, the orb is not drawn toward players, has no pickup delay, and gives all
        // its points at once with no Mending repairs.
        for (net.minecraft.world.entity.player.Player p : level().m_6443_(net.minecraft.world.entity.player.Player.class,
                m_20191_().m_82377_(1.0, 0.5, 1.0), p -> p.m_6084_() && !p.m_5833_())) {
            p.m_6756_(value);
            m_146870_();
            return;
        }
        if (f_19797_ >= 6000) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128405_("Value", value); }

    @Override
    protected void m_7378_(CompoundTag tag) { value = tag.m_128451_("Value"); }
}
