package co.elberio.PathCraft.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/** The visible fired elemental bolt.
 *
 * <p>The server never moves this entity; clients advance it by its motion
 * each tick. On the server it is discarded once it outlives {@link #LIMIT}.
 */
public class SpellBoltEntity extends Entity {

    // Synced appearance: TINT without alpha, and the bolt's size.
    private static final EntityDataAccessor<Integer> TINT =
        SynchedEntityData.m_135353_(SpellBoltEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SIZE =
        SynchedEntityData.m_135353_(SpellBoltEntity.class, EntityDataSerializers.f_135029_);

    // Server-side safety net: ticks after which the bolt is discarded.
    private static final int LIMIT = 140;

    private int age;

    public SpellBoltEntity(EntityType<? extends SpellBoltEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // no block collision
    }

    /** Sets the bolt's tint and size. */
    public void look(int tint, float size) {
        // Masking keeps only the low 24 bits, so alpha never reaches the synced tint. For example,
        // 0x80FF0000 is stored as 0xFF0000.
        this.f_19804_.m_135381_(TINT, tint & 0xFFFFFF);
        this.f_19804_.m_135381_(SIZE, size);
    }

    public int tint() { return this.f_19804_.m_135370_(TINT); }

    public float size() { return this.f_19804_.m_135370_(SIZE); }

    @Override
    protected void m_8097_() {
        // These are the starting values until look is called: a white tint and size 0.5.
        this.f_19804_.m_135372_(TINT, 0xFFFFFF);
        this.f_19804_.m_135372_(SIZE, 0.5f);
    }

    @Override
    public void m_8119_() {
        this.m_146867_();

        // age counts up on both sides, but only the server compares it. Because the test is
        // strictly greater than LIMIT, the bolt is discarded on tick 141.
        age++;

        if (this.m_9236_().f_46443_) {
            // Clients move the bolt along its motion each tick.
            this.m_6034_(
                this.m_20185_() + this.m_20184_().f_82479_,
                this.m_20186_() + this.m_20184_().f_82480_,
                this.m_20189_() + this.m_20184_().f_82481_
            );
        } else if (age > LIMIT) {
            this.m_146870_();
        }
        // Server-side position never advances — see class javadoc.
    }

    @Override
    public boolean m_142391_() { return false; }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_20068_() { return true; }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet lets the client build this modded entity type and see it at all.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
