// Stand-in for Minecraft 1.20.1: ServerPlayer, the server's copy of a connected player: its server, level,
// connection, game mode, respawn point, menus and teleports.
// What the player is shown is recorded for the launcher to print and clear: every system or chat message
// (sendSystemMessage, displayClientMessage(c, false)) is appended to `chat`; the last action-bar text
// (displayClientMessage(c, true)) is kept in `actionBar`.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

/**
 * Holds a player's game mode, respawn point, death place and open menu, and records what the
 * player is shown in fields instead of sending packets. Moving to another level just removes the
 * player from one level and adds it to the next, without the respawn packet, dismounting or camera
 * reset of vanilla's teleport.
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer f_8924_, server; // server
    public ServerGamePacketListenerImpl f_8906_, connection; // connection (both names, set together)
    public final ServerPlayerGameMode f_8941_; // gameMode
    /** Everything shown in the chat area, oldest first. */
    public final List<Component> chat = new ArrayList<>();
    /** The action-bar text last shown, or null. */
    public Component actionBar;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private GlobalPos lastDeathLocation;
    private boolean disconnected;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level == null ? BlockPos.f_121853_ : level.m_220360_(), 0.0F, profile);
        this.f_8924_ = this.server = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.f_8906_ = this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) level(); }

    // ---- what the player is shown ----
    /** sendSystemMessage */
    public void m_213846_(Component message) { chat.add(message); }
    /** displayClientMessage: to the action bar or the chat. */
    public void m_5661_(Component message, boolean toActionBar) {
        if (toActionBar) actionBar = message; else chat.add(message);
    }

    public void displayClientMessage(Component message, boolean toActionBar) { m_5661_(message, toActionBar); }

    /** The host of the integrated server runs with cheats allowed, so it is an operator (level 4). */
    @Override
    protected int m_8088_() { return 4; }

    // ---- respawn, death, connection ----
    public BlockPos m_8961_() { return respawnPosition; }
    public BlockPos getRespawnPosition() { return m_8961_(); }
    public ResourceKey<Level> m_8963_() { return respawnDimension; }
    public ResourceKey<Level> getRespawnDimension() { return m_8963_(); }
    /** setRespawnPosition */
    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean message) {
        // The message flag is ignored, whereas vanilla shows the set-spawn text when the flag is
        // true and the point changed.
        respawnDimension = pos == null ? Level.f_46428_ : dimension;
        respawnPosition = pos;
        respawnAngle = angle;
        respawnForced = forced;
    }
    public Optional<GlobalPos> getLastDeathLocation() { return Optional.ofNullable(lastDeathLocation); }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (m_21224_()) lastDeathLocation = GlobalPos.m_122643_(level().m_46472_(), m_20183_());
    }

    /**
     * restoreFrom: after a death, the new player keeps the old one's game mode, respawn point, ender chest, last
     * death place and enchanting seed (its inventory and experience too under keepInventory); then
     * PlayerEvent.Clone (wasDeath) lets mods copy the rest.
     */
    public void restoreFrom(ServerPlayer old) {
        f_8941_.m_143473_(old.f_8941_.m_9290_());
        m_9158_(old.respawnDimension, old.respawnPosition, old.respawnAngle, old.respawnForced, false);
        lastDeathLocation = old.lastDeathLocation;
        f_36081_ = old.f_36081_;
        for (int i = 0; i < m_36327_().m_6643_(); i++) m_36327_().m_6836_(i, old.m_36327_().m_8020_(i));
        if (level().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_)) {
            for (int i = 0; i < m_150109_().m_6643_(); i++) m_150109_().m_6836_(i, old.m_150109_().m_8020_(i));
            m_150109_().f_35977_ = old.m_150109_().f_35977_;
            f_36078_ = old.f_36078_;
            f_36079_ = old.f_36079_;
            f_36080_ = old.f_36080_;
        }
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
            new net.minecraftforge.event.entity.player.PlayerEvent.Clone(this, old, true));
    }

    // ---- saving: the level, respawn point and game mode go with the player's data ----
    @Override
    protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Dimension", level().m_46472_().m_135782_().toString());
        tag.m_128359_("playerGameType", f_8941_.m_9290_().m_46405_());
        if (respawnPosition == null) return;
        tag.m_128405_("SpawnX", respawnPosition.m_123341_());
        tag.m_128405_("SpawnY", respawnPosition.m_123342_());
        tag.m_128405_("SpawnZ", respawnPosition.m_123343_());
        tag.m_128347_("SpawnAngle", respawnAngle);
        tag.m_128379_("SpawnForced", respawnForced);
        tag.m_128359_("SpawnDimension", respawnDimension.m_135782_().toString());
    }

    @Override
    protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        for (net.minecraft.world.level.GameType type : net.minecraft.world.level.GameType.values())
            if (type.m_46405_().equals(tag.m_128461_("playerGameType"))) f_8941_.m_143473_(type);
        if (!tag.m_128441_("SpawnX")) return;
        m_9158_(ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_,
                new net.minecraft.resources.ResourceLocation(tag.m_128461_("SpawnDimension"))),
            new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ")),
            (float) tag.m_128459_("SpawnAngle"), tag.m_128471_("SpawnForced"), false);
    }

    public boolean m_9232_() { return disconnected; }
    public boolean hasDisconnected() { return m_9232_(); }
    /** disconnect */
    public void m_9231_() { disconnected = true; m_6915_(); }

    // ---- menus ----
    /** openMenu: makes the provider's menu with the next container id and makes it current. */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerContainerEvent.Open(this, menu));
        net.minecraftforge.client.ClientControl.menuOpened(this, menu, provider.m_5446_()); // the client opens its screen
        return OptionalInt.of(containerCounter);
    }

    // ---- moving between places ----
    /** teleportTo(level, x, y, z, yRot, xRot): another level moves the player there. */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (target != level()) {
            ServerLevel from = m_284548_();
            from.removeEntity(this);
            setLevel(target);
            m_7678_(x, y, z, yRot, xRot);
            target.m_7967_(this);
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), target.m_46472_()));
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
    }


    @Override
    public net.minecraft.world.entity.Entity changeDimension(ServerLevel dest, net.minecraftforge.common.util.ITeleporter teleporter) {
        // The fallback given to the teleporter always yields null, whereas Forge passes vanilla's
        // portal search. A teleporter that defers to it therefore moves nothing, and this returns
        // null.
        net.minecraft.world.level.portal.PortalInfo info = teleporter.getPortalInfo(this, dest, l -> null);
        if (info == null) return null;
        m_8999_(dest, info.pos.f_82479_, info.pos.f_82480_, info.pos.f_82481_, info.yRot, info.xRot);
        return this;
    }

    @Override
    public boolean m_5833_() { return f_8941_.m_9290_() == net.minecraft.world.level.GameType.SPECTATOR; }

    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == net.minecraft.world.level.GameType.CREATIVE; }
}
