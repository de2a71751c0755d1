// Stand-in for Minecraft Forge 47 (1.20.1): LivingChangeTargetEvent, a mob picks a new attack target (may change or cancel).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

@net.minecraftforge.eventbus.api.Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
    private final ILivingTargetType targetType;
    private LivingEntity newTarget;

    /**
     * originalTarget only seeds newTarget here, unlike Forge, which also keeps it for
     * getOriginalTarget.
     */
    public LivingChangeTargetEvent(LivingEntity livingEntity, LivingEntity originalTarget, ILivingTargetType targetType) {
        super(livingEntity);
        this.newTarget = originalTarget;
        this.targetType = targetType;
    }

    public LivingEntity getNewTarget() { return newTarget; }
    public void setNewTarget(LivingEntity newTarget) { this.newTarget = newTarget; }
    public ILivingTargetType getTargetType() { return targetType; }

    public interface ILivingTargetType {
    }

    /** MOB_TARGET: Mob#setTarget; BEHAVIOR_TARGET: a brain behaviour's target memory. */
    public enum LivingTargetType implements ILivingTargetType {
        MOB_TARGET, BEHAVIOR_TARGET
    }
}
