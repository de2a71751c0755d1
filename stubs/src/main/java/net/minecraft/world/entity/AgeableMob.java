// Stand-in for Minecraft 1.20.1: AgeableMob, a mob with an age: negative while a baby, positive while it may not breed.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected int f_146733_; // age

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    /** getBreedOffspring: a new mob of this type (null where the type cannot be made). */
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        // Makes a bare new mob of this type; in the game this method is abstract and each
        // breedable mob builds its own offspring.
        Entity e = m_6095_().m_20615_(level);
        return e instanceof AgeableMob child ? child : null;
    }

    public int m_146764_() { return f_146733_; }
    public void m_146762_(int age) { f_146733_ = age; }
    @Override public boolean m_6162_() { return f_146733_ < 0; }
    /** setBaby */
    public void m_6863_(boolean baby) { f_146733_ = baby ? -24000 : 0; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (f_146733_ < 0) f_146733_++; else if (f_146733_ > 0) f_146733_--;
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) { super.m_20240_(tag); tag.m_128405_("Age", f_146733_); return tag; }

    @Override
    public void m_20258_(CompoundTag tag) { super.m_20258_(tag); f_146733_ = tag.m_128451_("Age"); }
}
