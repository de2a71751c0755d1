// Stand-in for Minecraft 1.20.1: LivingEntity, an entity with health, attributes, effects, equipment and
// the damage path (attack, hurt, damage and death events as Forge posts them).
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** What each slot held when its item's attribute modifiers were last applied. */
    private final Map<EquipmentSlot, ItemStack> applied = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private InteractionHand usedHand;
    private int useItemRemaining;
    private boolean fallFlying;
    private boolean autoSpinAttack;
    private BlockPos sleepingPos;
    public float f_20883_, f_20884_; // yBodyRot, yBodyRotO
    public float f_20885_, f_20886_; // yHeadRot, yHeadRotO
    public boolean f_20911_; // swinging
    public InteractionHand f_20912_; // swingingArm
    public int f_20913_; // swingTime
    public int f_20916_, f_20917_; // hurtTime, hurtDuration
    public int f_20919_; // deathTime
    public float f_20920_, f_20921_; // oAttackAnim, attackAnim
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    protected int f_20922_; // attackStrengthTicker

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.health = m_21233_();
    }

    /** createLivingAttributes */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
            .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    // ---- attributes and health ----
    public AttributeMap m_21204_() { return attributes; }
    public AttributeInstance m_21051_(Attribute a) { return attributes.m_22146_(a); }
    public double m_21133_(Attribute a) { return attributes.m_22181_(a); }
    public float m_21223_() { return health; }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void m_21153_(float h) { health = Math.max(0.0F, Math.min(h, m_21233_())); }
    public int m_21230_() { return (int) Math.floor(attributes.m_22171_(Attributes.f_22284_) ? m_21133_(Attributes.f_22284_) : 0); }
    public float m_6103_() { return absorption; }
    public void m_7911_(float a) { absorption = Math.max(0.0F, a); }
    public boolean m_21224_() { return health <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
    public boolean isAlive() { return m_6084_(); }

    /** heal */
    public void m_5634_(float amount) {
        if (amount <= 0 || health <= 0) return;
        m_21153_(health + amount);
    }


    /**
     * hurt: attack event (cancel: no damage), invulnerability ticks (not against a kill), hurt event (amount may change),
     * armour and resistance, absorption, damage event, then health; at 0 the death path.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_213877_() || health <= 0.0F || level() != null && level().f_46443_) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_20147_() && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return false;
        if (source.m_269150_() != null && source.m_269150_().fire() && m_21023_(MobEffects.f_19607_)) return false;
        if (f_19802_ > 10 && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return false; // a kill or the void lands anyway
        f_19802_ = 20;
        f_20916_ = f_20917_ = 10;
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            lastHurtByMob = living;
            lastHurtByMobTimestamp = f_19797_;
            living.lastHurtMob = this;
            living.lastHurtMobTimestamp = living.f_19797_;
        }
        actuallyHurt(source, amount);
        Entity direct = source.m_7640_();
        if (direct != null && direct != this) {
            double dx = direct.m_20185_() - m_20185_(), dz = direct.m_20189_() - m_20189_();
            m_147240_(0.4, dx, dz);
        }
        if (health <= 0.0F) m_6667_(source);
        return true;
    }

    private void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        if (source.m_269150_() == null || !source.m_269150_().bypassesArmor()) {
            float armor = m_21230_();
            float toughness = attributes.m_22171_(Attributes.f_22285_) ? (float) m_21133_(Attributes.f_22285_) : 0;
            float f = 2.0F + toughness / 4.0F;
            float g = Math.max(armor - amount / f, armor * 0.2F);
            amount *= 1.0F - Math.min(g, 20.0F) / 25.0F;
        }
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && (source.m_269150_() == null || !source.m_269150_().bypassesArmor())) {
            amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        }
        float absorbed = Math.min(amount, absorption);
        absorption -= absorbed;
        amount -= absorbed;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        amount = damage.getAmount();
        if (amount > 0) m_21153_(health - amount);
    }

    /** die: the death event may cancel (the entity keeps its health then); otherwise it is dead. */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        m_20124_(Pose.DYING);
        if (level() == null || level().f_46443_ || this instanceof net.minecraft.world.entity.player.Player) return;
        java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
        if (!MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDropsEvent(this, source, drops, 0,
                source.m_7639_() instanceof net.minecraft.world.entity.player.Player))) {
            drops.forEach(level()::m_7967_);
        }
    }

    /** knockback: away along (x, z), weakened by knockback resistance; Forge's knockback event may change it. */
    public void m_147240_(double strength, double x, double z) {
        net.minecraftforge.event.entity.living.LivingKnockBackEvent event =
            new net.minecraftforge.event.entity.living.LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength = event.getStrength() * (1.0 - (attributes.m_22171_(Attributes.f_22278_) ? m_21133_(Attributes.f_22278_) : 0));
        if (strength <= 0) return;
        double len = Math.sqrt(event.getRatioX() * event.getRatioX() + event.getRatioZ() * event.getRatioZ());
        if (len < 1.0E-7) return;
        net.minecraft.world.phys.Vec3 v = m_20184_();
        double dx = event.getRatioX() / len * strength, dz = event.getRatioZ() / len * strength;
        m_20334_(v.f_82479_ / 2.0 - dx, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - dz);
    }

    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public LivingEntity m_21214_() { return lastHurtMob; }
    public int m_21215_() { return lastHurtMobTimestamp; }
    public void m_21335_(Entity e) {
        lastHurtMob = e instanceof LivingEntity l ? l : null;
        lastHurtMobTimestamp = f_19797_;
    }

    /** isPickable */
    @Override public boolean m_6087_() { return !m_213877_(); }
    /** isInvisible: the flag, or the invisibility effect. */
    @Override public boolean m_20145_() { return super.m_20145_() || m_21023_(MobEffects.f_19609_); }
    public MobType m_6336_() { return MobType.f_21640_; }
    /** isAffectedByPotions */
    public boolean m_5801_() { return true; }
    /** getControllingPassenger: the first rider, if living. */
    public LivingEntity m_6688_() { return m_146895_() instanceof LivingEntity l ? l : null; }
    public boolean m_6162_() { return false; }
    /** hasLineOfSight: same level and within 128 blocks (no block ray tests in the stand-in). */
    public boolean m_142582_(Entity e) { return e.level() == level() && m_20280_(e) < 128 * 128; }
    public boolean hasLineOfSight(Entity e) { return m_142582_(e); }

    // ---- effects ----
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public boolean m_7292_(MobEffectInstance inst) { return m_147207_(inst, null); }
    public boolean addEffect(MobEffectInstance inst) { return m_7292_(inst); }

    /** canBeAffected: Forge's Applicable event decides unless it leaves the default. */
    public boolean m_7301_(MobEffectInstance inst) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, inst);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() != Event.Result.DEFAULT) return event.getResult() == Event.Result.ALLOW;
        return !(m_6336_() == MobType.f_21641_ && (inst.m_19544_() == MobEffects.f_19605_ || inst.m_19544_() == MobEffects.f_19614_));
    }

    /** addEffect(instance, source): adds or strengthens the effect and posts Added. */
    public boolean m_147207_(MobEffectInstance inst, Entity source) {
        if (!m_7301_(inst)) return false;
        MobEffectInstance old = activeEffects.get(inst.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, inst, source));
        if (old == null) {
            activeEffects.put(inst.m_19544_(), inst);
            inst.m_19544_().m_6385_(this, attributes, inst.m_19564_());
            return true;
        }
        int oldAmp = old.m_19564_();
        if (old.m_19558_(inst)) {
            inst.m_19544_().m_6386_(this, attributes, oldAmp);
            inst.m_19544_().m_6385_(this, attributes, old.m_19564_());
            return true;
        }
        return false;
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        if (!activeEffects.containsKey(effect)) return false;
        MobEffectInstance inst = activeEffects.remove(effect);
        effect.m_6386_(this, attributes, inst.m_19564_());
        return true;
    }

    public boolean m_21219_() {
        boolean any = false;
        for (MobEffect e : List.copyOf(activeEffects.keySet())) any |= m_21195_(e);
        return any;
    }

    /** tickEffects: each effect acts and counts down; run-out ones are removed. */
    protected void m_21217_() {
        for (MobEffectInstance inst : List.copyOf(activeEffects.values())) {
            if (activeEffects.get(inst.m_19544_()) != inst) continue;
            if (!inst.m_19552_(this, () -> {})) {
                activeEffects.remove(inst.m_19544_());
                inst.m_19544_().m_6386_(this, attributes, inst.m_19564_());
            }
        }
    }

    // ---- equipment ----
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = m_6844_(slot);
        equipment.put(slot, stack);
        if (old != stack) {
            applyEquipment();
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent(this, slot, old, stack));
        }
    }
    /** A worn or held stack that changed swaps its item's attribute modifiers on the wearer (armour points, a sword's damage). */
    protected void applyEquipment() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack was = applied.getOrDefault(slot, ItemStack.f_41583_), now = m_6844_(slot);
            if (ItemStack.m_41728_(was, now)) continue;
            attributes.m_22161_(was.m_41638_(slot));
            attributes.m_22178_(now.m_41638_(slot));
            applied.put(slot, now.m_41777_());
        }
    }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    /** broadcastBreakEvent: the break sound and particles of a worn-out item (nothing to show here). */
    public void m_21166_(EquipmentSlot slot) {}

    // ---- using, swinging, flying, sleeping ----
    /** startUsingItem: the held item is used for its use duration, then finished (see completeUsingItem). */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || usedHand != null) return;
        usedHand = hand;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    /** The use ran its time: the item finishes (eaten, drunk) and LivingEntityUseItemEvent.Finish may swap the result. */
    private void completeUsingItem() {
        InteractionHand hand = usedHand;
        usedHand = null;
        ItemStack used = m_21120_(hand);
        if (used.m_41619_()) return;
        ItemStack copy = used.m_41777_();
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, copy, 0,
                used.m_41720_().m_5922_(used, level(), this));
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResultStack() != used) m_21008_(hand, event.getResultStack());
    }
    public boolean m_6117_() { return usedHand != null; }
    public ItemStack m_21211_() { return usedHand == null ? ItemStack.f_41583_ : m_21120_(usedHand); }
    public void m_21011_(InteractionHand hand, boolean update) { f_20911_ = true; f_20912_ = hand; f_20913_ = 0; }
    /** swing(hand) */
    public void m_21190_(InteractionHand hand) { m_21011_(hand, false); }
    public boolean m_21255_() { return fallFlying; }
    public boolean isFallFlying() { return m_21255_(); }
    public boolean m_21209_() { return autoSpinAttack; }
    public Optional<BlockPos> m_21257_() { return Optional.ofNullable(sleepingPos); }
    public void m_21250_(BlockPos pos) { sleepingPos = pos; }
    public boolean m_5803_() { return sleepingPos != null; }
    /** calculateEntityAnimation */
    public void m_267651_(boolean flying) {
        double dx = m_20185_() - f_19854_, dy = flying ? m_20186_() - f_19855_ : 0, dz = m_20189_() - f_19856_;
        f_267362_.m_267566_((float) Math.min(Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0, 1.0), 0.4F);
    }

    // ---- tick ----
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        f_20920_ = f_20921_;
        f_20922_++;
        if (f_20916_ > 0) f_20916_--;
        if (f_20911_ && ++f_20913_ >= 6) { f_20913_ = 0; f_20911_ = false; }
        if (usedHand != null && --useItemRemaining <= 0) completeUsingItem();
        if (!level().f_46443_) m_21217_();
        if (!level().f_46443_) applyEquipment();
        m_8107_();
        if (health <= 0.0F && !m_213877_() && dead) {
            if (++f_20919_ >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) m_142687_(RemovalReason.KILLED);
        }
    }

    /** baseTick: the mob that hurt this one is forgotten once it dies or 100 ticks pass; out of water the air supply refills by 4 a tick, up to 300. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        if (!m_20069_() && m_20146_() < 300) m_20301_(Math.min(m_20146_() + 4, 300));
    }

    /** aiStep: what the entity does by itself each tick (mobs run their goals here). */
    public void m_8107_() {}

    // ---- saving ----
    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag);
        tag.m_128347_("Health", health);
        tag.m_128347_("AbsorptionAmount", absorption);
        tag.m_128365_("Attributes", attributes.m_22180_());
        ListTag effects = new ListTag();
        for (MobEffectInstance inst : activeEffects.values()) effects.add(inst.m_19555_(new CompoundTag()));
        if (!effects.isEmpty()) tag.m_128365_("ActiveEffects", effects);
        return tag;
    }

    @Override
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("Attributes")) attributes.m_22168_(tag.m_128437_("Attributes", 10));
        ListTag effects = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance inst = MobEffectInstance.m_19560_(effects.m_128728_(i));
            if (inst != null) { activeEffects.put(inst.m_19544_(), inst); inst.m_19544_().m_6385_(this, attributes, inst.m_19564_()); }
        }
        if (tag.m_128441_("Health")) health = (float) tag.m_128459_("Health");
        absorption = (float) tag.m_128459_("AbsorptionAmount");
        super.m_20258_(tag);
    }
}
