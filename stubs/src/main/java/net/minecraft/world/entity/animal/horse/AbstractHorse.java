// Stand-in for Minecraft 1.20.1: AbstractHorse, rideable animals that are tamed to an owner.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends net.minecraft.world.entity.animal.Animal implements net.minecraft.world.entity.OwnableEntity {
    private boolean tame;
    private UUID owner;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }

    public boolean m_30614_() { return tame; }
    @Override public UUID m_21805_() { return owner; }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag);
        tag.m_128379_("Tame", tame);
        if (owner != null) tag.m_128362_("Owner", owner);
        return tag;
    }

    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        tame = tag.m_128471_("Tame");
        // A string Owner is ignored here, while Minecraft converts an old player name to a UUID.
        if (tag.m_128403_("Owner")) owner = tag.m_128342_("Owner");
    }
}
