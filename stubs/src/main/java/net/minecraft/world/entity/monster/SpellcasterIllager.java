// Stand-in for Minecraft 1.20.1: SpellcasterIllager, illagers that cast spells (evokers, illusioners).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.Level;

public abstract class SpellcasterIllager extends Monster {
    protected SpellcasterIllager(EntityType<? extends SpellcasterIllager> type, Level level) { super(type, level); }

    @Override public MobType m_6336_() { return MobType.f_21643_; }
}
