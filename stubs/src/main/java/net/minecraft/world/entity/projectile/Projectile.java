// Stand-in for Minecraft 1.20.1: Projectile, an entity fired by an owner; each tick it moves by its motion
// and hits the first living entity or solid block on the way (onHit).
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends net.minecraft.world.entity.Entity {
    private Entity owner;
    private UUID ownerUUID;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    /** setOwner */
    public void m_5602_(Entity e) { owner = e; ownerUUID = e == null ? null : e.m_20148_(); }
    /** getOwner */
    public Entity m_19749_() { return owner; }

    /** shoot(x, y, z, velocity, inaccuracy) */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0172275 * inaccuracy;
        Vec3 v = new Vec3(x, y, z).m_82541_().m_82520_(triangle(spread), triangle(spread), triangle(spread)).m_82490_(velocity);
        m_20256_(v);
        m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * 180.0 / Math.PI));
        m_146926_((float) (Math.atan2(v.f_82480_, Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_)) * 180.0 / Math.PI));
        m_146867_();
    }

    private double triangle(double spread) { return (m_217043_().m_188500_() - m_217043_().m_188500_()) * spread; }

    /** shootFromRotation(shooter, xRot, yRot, roll, velocity, inaccuracy) */
    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float r = 0.017453292F;
        float x = (float) (-Math.sin(yRot * r) * Math.cos(xRot * r));
        float y = (float) -Math.sin((xRot + roll) * r);
        float z = (float) (Math.cos(yRot * r) * Math.cos(xRot * r));
        m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 sm = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(sm.f_82479_, shooter.m_20096_() ? 0.0 : sm.f_82480_, sm.f_82481_));
    }

    /** gravity per tick */
    protected float m_7139_() { return 0.03F; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (level() == null || m_213877_()) return;
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        HitResult hit = null;
        double best = Double.MAX_VALUE;
        for (Entity e : level().m_6249_(this, m_20191_().m_82369_(m_20184_()).m_82400_(1.0), this::m_5603_)) {
            var clip = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (clip.isPresent() && from.m_82557_(clip.get()) < best) {
                best = from.m_82557_(clip.get());
                hit = new EntityHitResult(e, clip.get());
            }
        }
        if (hit == null) {
            BlockPos pos = BlockPos.m_274446_(to);
            // Tests only the block at the end point, with any non-air block counting as a hit on
            // its top face, unlike the game's ray clip against block shapes.
            if (!level().m_8055_(pos).m_60795_()) hit = new BlockHitResult(to, Direction.UP, pos, false);
        }
        if (hit != null && !net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.ProjectileImpactEvent(this, hit))) {
            m_6532_(hit);
            if (m_213877_()) return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // Arrows also fall by 0.03 here and water adds no drag, where the game's arrows fall by
        // 0.05 and slow more in water.
        if (!m_20068_()) m_20256_(m_20184_().m_82490_(0.99).m_82520_(0, -m_7139_(), 0));
    }

    /** canHitEntity: living, alive and not the owner. */
    protected boolean m_5603_(Entity e) { return e != owner && e.m_6084_() && !e.m_5833_() && e instanceof net.minecraft.world.entity.LivingEntity; }

    /** onHit */
    protected void m_6532_(HitResult hit) {
        if (hit instanceof EntityHitResult e) m_5790_(e);
        else if (hit instanceof BlockHitResult b) m_8060_(b);
    }
    /** onHitEntity */
    protected void m_5790_(EntityHitResult hit) {}
    /** onHitBlock */
    protected void m_8060_(BlockHitResult hit) {}

    @Override
    protected void m_7380_(CompoundTag tag) { if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID); }

    /**
     * Only the UUID is read back, and getOwner still returns just the entity given to setOwner, so
     * it is null after a load, where the game looks the owner up by this UUID.
     */
    @Override
    protected void m_7378_(CompoundTag tag) { if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner"); }
}
