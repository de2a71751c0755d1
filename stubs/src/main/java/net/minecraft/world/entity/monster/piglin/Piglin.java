// Stand-in for Minecraft 1.20.1: Piglin, a brain-driven nether mob.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;

/**
 * Extends Monster directly; vanilla puts AbstractPiglin between Piglin and Monster.
 */
public class Piglin extends net.minecraft.world.entity.monster.Monster implements net.minecraft.world.entity.monster.CrossbowAttackMob {
    public Piglin(EntityType<? extends Piglin> type, Level level) { super(type, level); }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<Piglin> m_6274_() { return (Brain<Piglin>) super.m_6274_(); }
}
