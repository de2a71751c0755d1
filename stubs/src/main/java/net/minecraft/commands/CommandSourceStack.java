// Stand-in for Minecraft 1.20.1: CommandSourceStack, who runs a command, where, with what permission, and
// where its feedback goes. Entity.createCommandSourceStack and the server build one with the constructor.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    /** ERROR_NOT_PLAYER */
    public static final SimpleCommandExceptionType f_81287_ =
            new SimpleCommandExceptionType(Component.m_237115_("permissions.requires.player"));
    /** ERROR_NOT_ENTITY */
    public static final SimpleCommandExceptionType f_81288_ =
            new SimpleCommandExceptionType(Component.m_237115_("permissions.requires.entity"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
            MinecraftServer server, Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.entity = entity;
    }

    /** withPermission */
    public CommandSourceStack m_81325_(int level) {
        return level == permissionLevel ? this
                : new CommandSourceStack(source, worldPosition, this.level, level, server, entity);
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** getPosition */
    public Vec3 m_81371_() { return worldPosition; }

    /** getLevel */
    public ServerLevel m_81372_() { return level; }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }

    /** getEntity: null for the console */
    public Entity m_81373_() { return entity; }

    /** getEntityOrException */
    public Entity m_81374_() throws CommandSyntaxException {
        if (entity == null) throw f_81288_.create();
        return entity;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw f_81287_.create();
    }

    /** sendSuccess: the message goes to the source */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // The message always reaches the source and broadcastToAdmins is ignored here; Minecraft's
        // sendSuccess skips a silent source and, when that flag is set, also relays the message to
        // server operators.
        source.m_213846_(message.get());
    }

    /** sendFailure: shown in red */
    public void m_81352_(Component message) {
        source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
