// Stand-in for Minecraft 1.20.1: Creeper, a monster that may be charged by lightning.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private boolean powered;

    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

    /** isPowered */
    public boolean m_7090_() { return powered; }

    /**
     * Only "powered" is written here; vanilla Creeper also saves Fuse, ExplosionRadius and
     * ignited.
     */
    @Override
    public CompoundTag m_20240_(CompoundTag tag) { super.m_20240_(tag); if (powered) tag.m_128379_("powered", true); return tag; }

    @Override
    public void m_20258_(CompoundTag tag) { super.m_20258_(tag); powered = tag.m_128471_("powered"); }
}
