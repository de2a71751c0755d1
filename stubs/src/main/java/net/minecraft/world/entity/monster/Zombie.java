// Stand-in for Minecraft 1.20.1: Zombie, an undead monster that may be a baby.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    @Override public MobType m_6336_() { return MobType.f_21641_; }
    @Override public boolean m_6162_() { return baby; }
    /** setBaby */
    public void m_6863_(boolean b) { baby = b; }

    /**
     * Only "IsBaby" is stored; vanilla Zombie also saves CanBreakDoors, InWaterTime and
     * DrownedConversionTime.
     */
    @Override
    public CompoundTag m_20240_(CompoundTag tag) { super.m_20240_(tag); tag.m_128379_("IsBaby", baby); return tag; }

    @Override
    public void m_20258_(CompoundTag tag) { super.m_20258_(tag); baby = tag.m_128471_("IsBaby"); }
}
