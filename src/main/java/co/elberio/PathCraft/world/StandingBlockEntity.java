/*
 * Holds one optional owner UUID for a standing block, saving it under the Owner key and building
 * the client update tag from that same save, so both sides read the same owner. setOwner marks the
 * entity changed and pushes a block update so clients get the new value.
 */
package co.elberio.PathCraft.world;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity of the invisible standing block. Saves its owner's UUID and sends it to clients,
 * so collision can tell the owner apart on both sides.
 */
public final class StandingBlockEntity extends BlockEntity {

    @Nullable
    private UUID owner;

    public StandingBlockEntity(final BlockPos pos, final BlockState state) {
        super((BlockEntityType<?>) PathCraftWorld.STANDING_ENTITY.get(), pos, state);
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    public void setOwner(final UUID owner) {
        this.owner = owner;
        m_6596_();
        // Flag 3 both notifies neighbours and sends the change to clients; the update is skipped
        // while the entity has no level yet.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    protected void m_183515_(final CompoundTag tag) {
        super.m_183515_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
    }

    @Override
    public void m_142466_(final CompoundTag tag) {
        super.m_142466_(tag);
        // A missing Owner key clears the field, so an owner removed on the server is also cleared
        // on clients.
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }

    @Override
    public CompoundTag m_5995_() {
        final CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
