// Stand-in for Minecraft 1.20.1: Mob, a living entity with goals, a target, navigation, look control,
// a brain, leash and persistence.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector(); // goalSelector
    public final GoalSelector f_21346_ = new GoalSelector(); // targetSelector
    protected LookControl f_21365_; // lookControl
    protected MoveControl f_21342_; // moveControl
    protected PathNavigation f_21344_; // navigation
    private final Brain<?> brain = new Brain<>();
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;
    private Entity leashHolder;
    private MobSpawnType spawnType;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21344_ = m_6037_(level);
        m_8099_();
    }

    /** registerGoals */
    protected void m_8099_() {}
    /** createNavigation */
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }

    /** createMobAttributes */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_).m_22266_(Attributes.f_22281_);
    }

    public LivingEntity m_5448_() { return target; }
    public LivingEntity getTarget() { return m_5448_(); }
    /** setTarget: Forge's change-target event may cancel or replace the new target. */
    public void m_6710_(LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        target = event.getNewTarget();
    }
    public PathNavigation m_21573_() { return f_21344_; }
    public MoveControl m_21566_() { return f_21342_; }
    public LookControl m_21563_() { return f_21365_; }
    public Brain<?> m_6274_() { return brain; }
    public int m_8132_() { return 40; }

    public void m_21530_() { persistenceRequired = true; }
    public void m_21553_(boolean b) { canPickUpLoot = b; }

    public boolean m_21523_() { return leashHolder != null; }
    public Entity m_21524_() { return leashHolder; }
    /**
     * Unlike the game, enemies can be leashed too; only an existing leash blocks it.
     */
    public boolean m_6573_(Player player) { return !m_21523_(); }
    /** setLeashedTo */
    public void m_21463_(Entity holder, boolean broadcast) { leashHolder = holder; }

    public MobSpawnType getSpawnType() { return spawnType; }
    public MobType getMobType() { return m_6336_(); }

    /** finalizeSpawn: records why the mob spawned. */
    public SpawnGroupData m_6518_(LevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        spawnType = reason;
        return data;
    }


    @Override
    public void m_8107_() {
        super.m_8107_();
        if (level() == null || level().f_46443_ || !m_6084_()) return;
        if (leashHolder != null && leashHolder.m_213877_()) leashHolder = null;
        // Unlike the game, the move control is never ticked here.
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        f_21365_.m_8128_();
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("CanPickUpLoot", canPickUpLoot);
        if (spawnType != null) tag.m_128359_("forge:spawn_type", spawnType.name());
        return tag;
    }

    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        canPickUpLoot = tag.m_128471_("CanPickUpLoot");
        if (tag.m_128441_("forge:spawn_type")) spawnType = MobSpawnType.valueOf(tag.m_128461_("forge:spawn_type"));
    }
}
