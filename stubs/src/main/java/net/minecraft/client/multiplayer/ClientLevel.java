// Stand-in for Minecraft 1.20.1: ClientLevel, the client's copy of a level (it reads the same-JVM server level).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends net.minecraft.world.level.Level {
    private final ServerLevel source;
    private LocalPlayer player;
    private Entity serverPlayer;

    public ClientLevel(ServerLevel source) {
        super(source.m_46472_(), source.m_6042_(), true, RandomSource.m_216335_(source.m_46472_().hashCode()));
        this.source = source;
    }

    /** The level this is a copy of. */
    public ServerLevel source() {
        return source;
    }

    /** The local player, standing in this copy for the server's player entity. */
    public void setPlayer(LocalPlayer player, Entity serverPlayer) {
        this.player = player;
        this.serverPlayer = serverPlayer;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return source.m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return source.m_7702_(pos);
    }

    @Override
    public long m_46467_() {
        return source.m_46467_();
    }

    @Override
    public long m_46468_() {
        return source.m_46468_();
    }

    @Override
    public List<Entity> entities() {
        List<Entity> out = new ArrayList<>();
        // Minecraft's client level holds entities received from the server; here the server's list
        // is read, with the server player swapped for the local one once setPlayer has run.
        for (Entity e : source.entities()) out.add(e == serverPlayer && player != null ? player : e);
        return out;
    }

    @Override
    public Entity m_6815_(int id) {
        if (player != null && player.m_19879_() == id) return player;
        Entity e = source.m_6815_(id);
        return e == serverPlayer ? player : e;
    }
}
