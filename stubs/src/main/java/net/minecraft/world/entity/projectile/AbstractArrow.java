// Stand-in for Minecraft 1.20.1: AbstractArrow, an arrow with base damage, pickup rule and owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY;
        public static Pickup m_36808_(int i) { return i < 0 || i >= values().length ? DISALLOWED : values()[i]; }
    }

    public Pickup f_36705_ = Pickup.DISALLOWED; // pickup
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    private boolean inGround;

    /** onHitBlock: the arrow sticks where it hit. */
    @Override
    protected void m_8060_(net.minecraft.world.phys.BlockHitResult hit) {
        inGround = true;
        m_6034_(hit.m_82450_().f_82479_, hit.m_82450_().f_82480_, hit.m_82450_().f_82481_);
        m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
    }

    /** tick: flies until it sticks; a stuck arrow stays until picked up or after a minute. */
    @Override
    public void m_8119_() {
        if (!inGround) { super.m_8119_(); return; }
        m_6075_();
        if (f_19797_ >= 1200) m_146870_();
    }

    public void m_36781_(double d) { baseDamage = d; }

    /** onHitEntity: damage scales with speed, as an arrow source from the owner. */
    @Override
    protected void m_5790_(EntityHitResult hit) {
        double speed = m_20184_().m_82553_();
        int damage = (int) Math.ceil(Math.max(speed * baseDamage, 0.0));
        if (hit.m_82443_() instanceof LivingEntity target) {
            net.minecraft.world.entity.Entity owner = m_19749_();
            target.m_6469_(new net.minecraft.world.damagesource.DamageSource(ARROW, this, owner == null ? this : owner), damage);
        }
        // Discards the arrow even when the target refuses the damage; the game's arrow bounces off
        // instead.
        m_146870_();
    }

    private static final net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> ARROW =
        net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_268580_,
            new net.minecraft.resources.ResourceLocation("minecraft", "arrow"));

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("damage", baseDamage);
        // Pickup is written as an int and the stuck state is not saved, where the game writes a
        // byte and an inGround flag.
        tag.m_128405_("pickup", f_36705_.ordinal());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("damage")) baseDamage = tag.m_128459_("damage");
        f_36705_ = Pickup.m_36808_(tag.m_128451_("pickup"));
    }
}
