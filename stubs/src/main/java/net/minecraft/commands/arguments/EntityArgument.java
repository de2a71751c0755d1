// Stand-in for Minecraft 1.20.1: EntityArgument, the player/entity argument types of commands.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    /** ERROR_NOT_SINGLE_ENTITY */
    public static final SimpleCommandExceptionType f_91436_ = new SimpleCommandExceptionType(Component.m_237115_("argument.entity.toomany"));
    /** ERROR_NOT_SINGLE_PLAYER */
    public static final SimpleCommandExceptionType f_91437_ = new SimpleCommandExceptionType(Component.m_237115_("argument.player.toomany"));
    /** NO_PLAYERS_FOUND */
    public static final SimpleCommandExceptionType f_91438_ = new SimpleCommandExceptionType(Component.m_237115_("argument.entity.notfound.player"));
    /** NO_ENTITIES_FOUND */
    public static final SimpleCommandExceptionType f_91439_ = new SimpleCommandExceptionType(Component.m_237115_("argument.entity.notfound.entity"));
    /** ERROR_ONLY_PLAYERS_ALLOWED */
    public static final SimpleCommandExceptionType f_91435_ = new SimpleCommandExceptionType(Component.m_237115_("argument.player.entities"));

    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    /** entity */
    public static EntityArgument m_91449_() { return new EntityArgument(true, false); }

    /** entities */
    public static EntityArgument m_91460_() { return new EntityArgument(false, false); }

    /** getEntities: at least one */
    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<? extends Entity> entities = context.getArgument(name, EntitySelector.class).m_121160_(context.getSource());
        if (entities.isEmpty()) throw f_91439_.create();
        return entities;
    }

    /** player */
    public static EntityArgument m_91466_() { return new EntityArgument(true, true); }

    /** players */
    public static EntityArgument m_91470_() { return new EntityArgument(false, true); }

    /** getEntity */
    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_121139_(context.getSource());
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_121163_(context.getSource());
    }

    /** getPlayers: at least one */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).m_121166_(context.getSource());
        if (players.isEmpty()) throw f_91438_.create();
        return players;
    }

    @Override public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        EntitySelector selector = new EntitySelectorParser(reader).parse();
        if (selector.m_121138_() > 1 && single) {
            reader.setCursor(0);
            throw (playersOnly ? f_91437_ : f_91436_).createWithContext(reader);
        }
        if (selector.m_121159_() && playersOnly && !selector.m_121162_()) {
            reader.setCursor(0);
            throw f_91435_.createWithContext(reader);
        }
        return selector;
    }

    /** Selector kinds and the online players' names. */
    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // These candidates are fixed here; Minecraft's suggestions also complete the options
        // inside a selector's brackets.
        List<String> candidates = new ArrayList<>(List.of("@p", "@a", "@r", "@s", "@e"));
        if (context.getSource() instanceof CommandSourceStack source && source.m_81377_() != null)
            for (ServerPlayer p : source.m_81377_().m_6846_().m_11314_()) candidates.add(p.m_36316_().getName());
        return SharedSuggestionProvider.m_82970_(candidates, builder);
    }
}
