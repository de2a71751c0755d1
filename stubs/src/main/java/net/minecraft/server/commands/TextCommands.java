// Stand-in for Minecraft 1.20.1: the vanilla commands that show things to players: tellraw, title, and
// particle and playsound (accepted; nothing is drawn or heard in the stand-in).
package net.minecraft.server.commands;

import static net.minecraft.server.commands.Arguments.msg;
import static net.minecraft.server.commands.VanillaCommands.arg;
import static net.minecraft.server.commands.VanillaCommands.lit;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.*;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

final class TextCommands {
    /** What a title command sends a player's client: kind is title or subtitle. */
    record TitlePacket(String kind, Component text) implements Packet<ClientGamePacketListener> {}

    private TextCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> d) {
        // Each player gets the component as parsed here, unlike vanilla, which first resolves its
        // selector, score and nbt parts for that player.
        d.register(lit("tellraw").then(arg("targets", EntityArgument.m_91470_()).then(arg("message", Arguments.component()).executes(c -> {
            Collection<ServerPlayer> players = EntityArgument.m_91477_(c, "targets");
            for (ServerPlayer p : players) p.m_213846_(c.getArgument("message", Component.class));
            return players.size();
        }))));

        // Only title, subtitle and actionbar exist here, while vanilla title also has clear, reset
        // and times.
        var title = arg("targets", EntityArgument.m_91470_());
        for (String kind : List.of("title", "subtitle", "actionbar"))
            title.then(lit(kind).then(arg("title", Arguments.component()).executes(c -> title(c, kind))));
        d.register(lit("title").then(title));

        d.register(lit("particle").then(arg("name", Arguments.id())
                .executes(TextCommands::particle)
                .then(arg("rest", StringArgumentType.greedyString()).executes(TextCommands::particle))));

        // The source may be any word and the rest is never parsed here, unlike vanilla, which
        // limits the source to its sound categories.
        d.register(lit("playsound").then(arg("sound", Arguments.id()).then(arg("source", StringArgumentType.word())
                .then(arg("targets", EntityArgument.m_91470_())
                        .executes(TextCommands::playsound)
                        .then(arg("rest", StringArgumentType.greedyString()).executes(TextCommands::playsound))))));
    }

    private static int title(CommandContext<CommandSourceStack> c, String kind) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.m_91477_(c, "targets");
        Component text = c.getArgument("title", Component.class);
        for (ServerPlayer p : players) {
            if (kind.equals("actionbar")) p.m_5661_(text, true);
            else p.f_8906_.m_9829_(new TitlePacket(kind, text));
        }
        VanillaCommands.tell(c.getSource(), players, "commands.title.show." + kind,
                "Showing new " + (kind.equals("actionbar") ? "actionbar title" : kind) + " for %T", "players");
        return players.size();
    }

    private static int particle(CommandContext<CommandSourceStack> c) {
        ResourceLocation id = c.getArgument("name", ResourceLocation.class);
        c.getSource().m_288197_(() -> msg("commands.particle.success", "Displaying particle %s", id.toString()), false);
        return 1;
    }

    private static int playsound(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.m_91477_(c, "targets");
        String sound = c.getArgument("sound", ResourceLocation.class).toString();
        VanillaCommands.tell(c.getSource(), players, "commands.playsound.success", "Played sound %s to %T", "players", sound);
        return players.size();
    }
}
