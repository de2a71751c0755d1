// Stand-in for Minecraft 1.20.1: Allay, a flying helper that remembers the player it likes.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;

public class Allay extends net.minecraft.world.entity.PathfinderMob {
    public Allay(EntityType<? extends Allay> type, Level level) { super(type, level); }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<Allay> m_6274_() { return (Brain<Allay>) super.m_6274_(); }
}
