// Stand-in for Minecraft 1.20.1: Entity, a thing in a level with position, rotation, motion, box and saved data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity extends net.minecraftforge.common.capabilities.CapabilityProvider<Entity> {
    private static final AtomicInteger IDS = new AtomicInteger();

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean m_146966_() { return save; }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = IDS.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    public float f_19859_, f_19860_; // yRotO, xRotO
    public double f_19854_, f_19855_, f_19856_; // xo, yo, zo
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;
    protected boolean onGround;
    public boolean f_19862_; // horizontalCollision
    public boolean f_19794_; // noPhysics
    public boolean f_19864_, hurtMarked; // hurtMarked
    public float f_19789_, fallDistance; // fallDistance
    public int f_19797_, tickCount; // tickCount
    public int f_19802_; // invulnerableTime
    private float syncedFall;
    private boolean syncedHurtMarked;
    protected final SynchedEntityData f_19804_;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    private boolean sprinting, shiftKeyDown, swimming, invisible, glowing, noGravity, inWater;
    private Component customName;
    private boolean customNameVisible;
    private CompoundTag persistentData;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private RemovalReason removalReason;
    protected final net.minecraft.util.RandomSource f_19796_;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        // Seeded from the level's random, or from the id counter when there is no level; the game
        // gives each entity a freshly seeded random.
        this.f_19796_ = net.minecraft.util.RandomSource.m_216335_(level == null ? IDS.get() : level.f_46441_.m_188505_());
        this.dimensions = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
        this.eyeHeight = m_6380_(Pose.STANDING, dimensions);
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        m_6034_(0, 0, 0);
        gatherCapabilities();
    }

    // ---- subclass hooks ----
    /** defineSynchedData */
    protected void m_8097_() {}
    /** readAdditionalSaveData */
    protected void m_7378_(CompoundTag tag) {}
    /** addAdditionalSaveData */
    protected void m_7380_(CompoundTag tag) {}
    /** getAddEntityPacket: the stand-in spawns entities on the client without packets. */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }
    /** shouldBeSaved */
    public boolean m_142391_() { return removalReason == null || removalReason.m_146966_(); }
    /** isPickable */
    public boolean m_6087_() { return false; }
    /** isNoGravity */
    public boolean m_20068_() { return noGravity; }
    /** getEyeHeight(pose, dims) */
    protected float m_6380_(Pose pose, EntityDimensions dims) { return dims.f_20378_ * 0.85F; }
    /** Forge's public access to the eye height for a pose and size (EntityEvent.Size uses it). */
    public float getEyeHeightAccess(Pose pose, EntityDimensions dims) { return m_6380_(pose, dims); }

    // ---- identity ----
    public EntityType<?> m_6095_() { return type; }
    public EntityType<?> getType() { return m_6095_(); }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return m_20148_(); }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public net.minecraft.util.RandomSource m_217043_() { return f_19796_; }
    public net.minecraft.util.RandomSource getRandom() { return m_217043_(); }
    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    /** Moves this entity object to another level (the level keeps its own entity list). */
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public MinecraftServer getServer() { return m_20194_(); }

    private static final net.minecraft.world.damagesource.DamageSources DAMAGE_SOURCES = new net.minecraft.world.damagesource.DamageSources();
    /** damageSources: the level's factory (a plain one for entities not in a level). */
    public net.minecraft.world.damagesource.DamageSources m_269291_() {
        // Falls back to a shared factory when there is no level or the level has none; the game
        // always asks the level.
        net.minecraft.world.damagesource.DamageSources s = level == null ? null : level.m_269111_();
        return s != null ? s : DAMAGE_SOURCES;
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() { return m_269291_(); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position, rotation, motion ----
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public BlockPos blockPosition() { return m_20183_(); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146907_() { return (int) Math.floor(z); }
    /** getOnPos: the block under the feet */
    public BlockPos m_20097_() { return BlockPos.m_274561_(x, y - 0.2, z); }
    public double m_20188_() { return y + eyeHeight; }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    /**
     * Ignores the partial tick; the game interpolates the eye position between the old and the
     * current position.
     */
    public Vec3 m_20299_(float partial) { return m_146892_(); }

    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        this.bb = dimensions.m_20393_(x, y, z);
    }
    public void m_146884_(Vec3 v) { m_6034_(v.f_82479_, v.f_82480_, v.f_82481_); }
    /** moveTo(x, y, z, yRot, xRot): place with rotation and reset the old position. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot); m_146926_(xRot);
        m_146867_();
    }
    public void m_20219_(Vec3 v) { m_7678_(v.f_82479_, v.f_82480_, v.f_82481_, yRot, xRot); }
    /** teleportTo(x, y, z) in this level */
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    /** setOldPosAndRot */
    public void m_146867_() {
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
    }

    public float m_146908_() { return yRot; }
    public float getYRot() { return m_146908_(); }
    public float m_146909_() { return xRot; }
    /**
     * The yaw is wrapped into (-360, 360) and the pitch is clamped to ±90; the game's setters
     * store any finite value as given.
     */
    public void m_146922_(float r) { yRot = r % 360.0F; }
    public void m_146926_(float r) { xRot = Math.max(-90.0F, Math.min(90.0F, r)); }
    /**
     * Also ignores the partial tick, where the game interpolates the rotation.
     */
    public Vec3 m_20252_(float partial) { return Vec3.m_82498_(xRot, yRot); }
    public Vec3 getViewVector(float partial) { return m_20252_(partial); }
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    public Vec3 getLookAngle() { return m_20154_(); }
    public Direction m_6350_() { return Direction.m_122364_(yRot); }
    public Direction getDirection() { return m_6350_(); }

    public Vec3 m_20184_() { return deltaMovement; }
    public Vec3 getDeltaMovement() { return m_20184_(); }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void setDeltaMovement(Vec3 v) { m_20256_(v); }
    public void setDeltaMovement(double x, double y, double z) { m_20334_(x, y, z); }

    public boolean m_20096_() { return onGround; }
    public boolean onGround() { return m_20096_(); }
    public void m_6853_(boolean b) { onGround = b; }

    public double m_20270_(Entity e) { return Math.sqrt(m_20280_(e)); }
    public float distanceTo(Entity e) { return (float) m_20270_(e); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public double distanceToSqr(Entity e) { return m_20280_(e); }
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(double x, double y, double z) { return m_20275_(x, y, z); }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }

    // ---- size ----
    public AABB m_20191_() { return bb; }
    public AABB getBoundingBox() { return m_20191_(); }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public EntityDimensions m_6972_(Pose pose) { return type == null ? dimensions : type.m_20680_(); }
    public Pose m_20089_() { return pose; }
    public void m_20124_(Pose p) { pose = p; }
    /** refreshDimensions: recomputes size and eye height for the pose; Forge's size event may change them. */
    public void m_6210_() {
        // Unlike the game, a box that grows is never nudged out of the surrounding blocks.
        EntityDimensions old = dimensions;
        EntityDimensions size = m_6972_(pose);
        float eye = m_6380_(pose, size);
        net.minecraftforge.event.entity.EntityEvent.Size event =
            new net.minecraftforge.event.entity.EntityEvent.Size(this, pose, old, size, eyeHeight, eye);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        dimensions = event.getNewSize();
        eyeHeight = event.getNewEyeHeight();
        m_6034_(x, y, z);
    }

    // ---- state flags ----
    public boolean m_20142_() { return sprinting; }
    public boolean isSprinting() { return m_20142_(); }
    public void m_6858_(boolean b) { sprinting = b; }
    public boolean m_6144_() { return shiftKeyDown; }
    public boolean isShiftKeyDown() { return m_6144_(); }
    public void m_20260_(boolean b) { shiftKeyDown = b; }
    public boolean m_6047_() { return pose == Pose.CROUCHING; }
    public boolean m_6069_() { return swimming; }
    public void m_20282_(boolean b) { swimming = b; }
    public boolean m_20145_() { return invisible; }
    public boolean isInvisible() { return m_20145_(); }
    public void m_6842_(boolean b) { invisible = b; }
    public void m_146915_(boolean b) { glowing = b; }
    public boolean m_20069_() { return inWater; }
    public boolean isInWater() { return m_20069_(); }
    /** Stored water flag; the stand-in has no fluid physics. */
    public void setInWater(boolean b) { inWater = b; }
    /** isInWaterRainOrBubble */
    public boolean m_20071_() { return inWater || (level != null && level.m_46758_(m_20183_())); }
    public boolean m_5833_() { return false; }
    public boolean isSpectator() { return m_5833_(); }
    public boolean m_5825_() { return type != null && type.m_20672_(); }
    public boolean m_7307_(Entity other) { return false; }

    private Vec3 f_19865_ = Vec3.f_82478_; // stuckSpeedMultiplier
    /** makeStuckInBlock: slowed by cobwebs, berry bushes and the like (until the next tick). */
    public void m_7601_(net.minecraft.world.level.block.state.BlockState state, Vec3 multiplier) {
        f_19789_ = 0.0F;
        f_19865_ = multiplier;
    }
    /** hurt: only living entities take damage (the base ignores it). */
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }
    /**
     * Neither this nor m_6469_ marks the entity hurt, which the game's base class does unless the
     * entity is invulnerable to the source.
     */
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) { return m_6469_(source, amount); }
    private boolean invulnerable;
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean b) { invulnerable = b; }

    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { airSupply = air; }
    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int t) { ticksFrozen = t; }

    public boolean m_6060_() { return remainingFireTicks > 0 && !m_5825_(); }
    /**
     * Fire protection never shortens the burn here, as it does for living entities in the game.
     */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public void m_20095_() { remainingFireTicks = 0; }

    public void m_183634_() { f_19789_ = 0; fallDistance = 0; }

    public void m_6593_(Component name) { customName = name; }
    public void m_20340_(boolean b) { customNameVisible = b; }
    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }
    public Component getName() { return m_7755_(); }
    /**
     * The same as the name here; the game adds team formatting and a hover event.
     */
    public Component m_5446_() { return m_7755_(); }

    public boolean m_20159_() { return vehicle != null; }
    public boolean isPassenger() { return m_20159_(); }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public Entity m_20202_() { return vehicle; }
    public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    /**
     * Only self, null and a cancelled mount event are refused. The game also refuses a mount
     * already in this entity's riding chain and asks both sides whether riding is allowed.
     */
    public boolean m_20329_(Entity mount) {
        if (mount == this || mount == null) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityMountEvent(this, mount, level, true))) return false;
        m_8127_();
        vehicle = mount;
        mount.passengers.add(this);
        return true;
    }
    public void m_8127_() {
        if (vehicle == null) return;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityMountEvent(this, vehicle, level, false))) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }
    public void m_20153_() { for (Entity p : List.copyOf(passengers)) p.m_8127_(); }

    /** pick: the block hit along the view from the eyes within the distance. */
    public net.minecraft.world.phys.HitResult m_19907_(double distance, float partial, boolean fluids) {
        Vec3 from = m_20299_(partial);
        Vec3 to = from.m_82549_(m_20252_(partial).m_82490_(distance));
        return level.m_45547_(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
            fluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    /** getPermissionLevel */
    protected int m_8088_() { return 0; }

    /** createCommandSourceStack: this entity as a command source at its position. */
    public net.minecraft.commands.CommandSourceStack m_20203_() {
        return new net.minecraft.commands.CommandSourceStack(this::m_213846_, m_20182_(),
            level instanceof net.minecraft.server.level.ServerLevel sl ? sl : null, m_8088_(), m_20194_(), this);
    }

    /** sendSystemMessage: entities other than players have nobody to tell. */
    public void m_213846_(Component message) {}

    /** spawnAtLocation: drops the stack as an item entity at this entity's feet. */
    public net.minecraft.world.entity.item.ItemEntity m_19983_(net.minecraft.world.item.ItemStack stack) {
        if (stack.m_41619_() || level() == null || level().f_46443_) return null;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level(), x, y, z, stack);
        item.m_32010_(10);
        level().m_7967_(item);
        return item;
    }

    /**
     * Forge's changeDimension: a copy of this entity (same data and UUID) joins the destination where the
     * teleporter says; this one is removed.
     */
    public Entity changeDimension(net.minecraft.server.level.ServerLevel dest, net.minecraftforge.common.util.ITeleporter teleporter) {
        if (m_213877_() || dest == null) return null;
        net.minecraft.world.level.portal.PortalInfo info = teleporter.getPortalInfo(this, dest, l -> null);
        if (info == null) return null;
        Entity copy = type.m_20615_(dest);
        if (copy == null) return null;
        copy.m_20258_(m_20240_(new CompoundTag()));
        copy.m_7678_(info.pos.f_82479_, info.pos.f_82480_, info.pos.f_82481_, info.yRot, info.xRot);
        copy.m_20256_(info.speed);
        m_142687_(RemovalReason.CHANGED_DIMENSION);
        dest.m_7967_(copy);
        return copy;
    }

    // ---- removal ----
    public void m_142687_(RemovalReason reason) {
        // Passengers and the vehicle are always let go; for reasons that do not destroy the
        // entity, the game leaves it on its vehicle.
        if (removalReason == null) removalReason = reason;
        m_20153_();
        m_8127_();
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public boolean m_213877_() { return removalReason != null; }
    public boolean m_6084_() { return !m_213877_(); }
    public boolean isAlive() { return m_6084_(); }

    // ---- tick ----
    /** tick: what one game tick does to this entity. */
    public void m_8119_() { m_6075_(); }
    public void tick() { m_8119_(); }
    /** baseTick: age, old position, fire and the official-name copies of the counters. */
    public void m_6075_() {
        m_146867_();
        f_19865_ = Vec3.f_82478_;
        f_19797_++;
        tickCount = f_19797_;
        // The paired fields are reconciled once a tick. When fallDistance (or hurtMarked) changed
        // since the last tick, it overwrites f_19789_ (or f_19864_), and both then hold one value.
        // A write to tickCount alone is lost, because tickCount is always reset from f_19797_.
        if (fallDistance != syncedFall) f_19789_ = fallDistance;
        fallDistance = syncedFall = f_19789_;
        if (hurtMarked != syncedHurtMarked) f_19864_ = hurtMarked;
        hurtMarked = syncedHurtMarked = f_19864_;
        if (f_19802_ > 0) f_19802_--;
        // Fire-immune or wet entities are put out at once, and lava does not stop the fire damage.
        // The game burns a fire-immune entity down four ticks at a time and skips this damage in
        // lava.
        if (remainingFireTicks > 0) {
            if (m_5825_() || inWater) remainingFireTicks = 0;
            else {
                if (remainingFireTicks % 20 == 0 && level != null && !level.f_46443_) m_6469_(m_269291_().m_269387_(), 1.0F);
                remainingFireTicks--;
            }
        }
    }

    // ---- saving ----
    /** save: writes the type id and data; false for removed or riding entities. */
    public boolean m_20223_(CompoundTag tag) {
        if (removalReason != null && !removalReason.m_146966_() || vehicle != null) return false;
        String id = EntityType.m_20613_(type) == null ? null : EntityType.m_20613_(type).toString();
        if (id == null) return false;
        tag.m_128359_("id", id);
        m_20240_(tag);
        return true;
    }

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.m_128500_(x)); pos.add(DoubleTag.m_128500_(y)); pos.add(DoubleTag.m_128500_(z));
        tag.m_128365_("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.m_128500_(deltaMovement.f_82479_));
        motion.add(DoubleTag.m_128500_(deltaMovement.f_82480_));
        motion.add(DoubleTag.m_128500_(deltaMovement.f_82481_));
        tag.m_128365_("Motion", motion);
        // Rotation is saved under YRot and XRot, and the custom name as plain text. The game
        // writes a two-float Rotation list and the name as JSON, so saved tags do not carry
        // between them.
        tag.m_128347_("YRot", yRot);
        tag.m_128347_("XRot", xRot);
        tag.m_128347_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128405_("Air", airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (glowing) tag.m_128379_("Glowing", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        tag.m_128365_("ForgeCaps", serializeCaps());
        m_7380_(tag);
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        if (pos.size() == 3) m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        ListTag motion = tag.m_128437_("Motion", 6);
        if (motion.size() == 3) m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        m_146922_((float) tag.m_128459_("YRot"));
        m_146926_((float) tag.m_128459_("XRot"));
        m_146867_();
        f_19789_ = fallDistance = (float) tag.m_128459_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Air")) airSupply = tag.m_128451_("Air");
        onGround = tag.m_128471_("OnGround");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        glowing = tag.m_128471_("Glowing");
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + (type == null ? "?" : m_7755_().getString()) + "'/" + id
            + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
