// Stand-in for Minecraft 1.20.1: TamableAnimal, an animal that can be tamed, owned and told to sit.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends net.minecraft.world.entity.animal.Animal implements OwnableEntity {
    private boolean tame;
    private boolean orderedToSit;
    private boolean inSittingPose;
    private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean m_21824_() { return tame; }
    /** setTame */
    public void m_7105_(boolean b) { tame = b; }
    /** isInSittingPose */
    public boolean m_21825_() { return inSittingPose; }
    public void m_21837_(boolean b) { inSittingPose = b; }
    public void m_21839_(boolean b) { orderedToSit = b; }
    @Override public UUID m_21805_() { return owner; }
    public void m_21816_(UUID id) { owner = id; }
    /** tame(player) */
    public void m_21828_(Player player) { m_7105_(true); m_21816_(player.m_20148_()); }
    /** getOwner: the owning player in this level, if loaded. */
    public LivingEntity m_269323_() {
        return owner == null || level() == null ? null : level().m_46003_(owner);
    }
    public boolean m_21830_(LivingEntity e) { return e.m_20148_().equals(owner); }

    @Override
    public boolean m_7307_(Entity other) {
        // Unlike the game, only the owner itself counts as an ally; the owner's own allies are not
        // counted.
        if (tame && other instanceof LivingEntity l && m_21830_(l)) return true;
        return super.m_7307_(other);
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128379_("Sitting", orderedToSit);
        return tag;
    }

    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        if (tag.m_128403_("Owner")) { owner = tag.m_128342_("Owner"); tame = true; }
        orderedToSit = tag.m_128471_("Sitting");
        inSittingPose = orderedToSit;
    }
}
