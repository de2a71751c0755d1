/*
 * Builds the /pathcraft command tree on a Brigadier dispatcher and carries out each branch by
 * passing the parsed arguments to the character, spell, party, companion, item and data services,
 * then turning their results into chat feedback or error messages. Operator branches edit
 * character sheets, give scrolls and potions, mark held items and print debug reports, while the
 * open branches act on the player who speaks. Bare ids typed by users go through qualified() to
 * gain the pathcraft namespace, and suggest() strips that namespace again for tab completion, so
 * the two must stay in step. Most handlers return a count, or 1, on success and 0 on failure, and
 * that number becomes the command's result.
 */
package co.elberio.PathCraft.command;

import co.elberio.PathCraft.attribute.PathCraftAttributes;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterProgress;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.character.RestService;
import co.elberio.PathCraft.character.ToggleService;
import co.elberio.PathCraft.combat.ContestReport;
import co.elberio.PathCraft.companion.CompanionOrders;
import co.elberio.PathCraft.companion.Companions;
import co.elberio.PathCraft.compat.PatchouliCompat;
import co.elberio.PathCraft.compat.levelledworld.LevelledWorldCompat;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.MobEstimates;
import co.elberio.PathCraft.data.MobStatService;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.death.Raising;
import co.elberio.PathCraft.death.SoulMarkerEvents;
import co.elberio.PathCraft.item.Enhancement;
import co.elberio.PathCraft.item.ItemAbilities;
import co.elberio.PathCraft.item.Masterwork;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.PreparedSpell;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.party.Parties;
import co.elberio.PathCraft.spell.CastService;
import co.elberio.PathCraft.spell.ChannelService;
import co.elberio.PathCraft.spell.DomainPowers;
import co.elberio.PathCraft.spell.SpellService;
import co.elberio.PathCraft.travel.AttunementCommands;
import co.elberio.PathCraft.wish.WishService;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers and runs the {@code /pathcraft} commands.
 */
public final class PathCraftCommands {
    /** Permission level of the operator-only branches. */
    private static final int PERMISSION = 2;

    /**
     * Builds the whole tree in one call, so it must run once on the dispatcher before any
     * /pathcraft input is parsed. Nearly every executor hands off to a private handler below. The
     * exceptions are marker, guide and wish, which call their services inline: marker and guide
     * turn a boolean into 1 or 0, and wish always returns 1.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Seven branches carry requires(PERMISSION): character, scroll, potion, ability, enhance,
        // masterwork and debug. The others are open to anyone. Under character, each subcommand
        // declares the same "targets" argument again, and Brigadier merges children that share a
        // name, so all of them hang under one targets node, as in 'character @a setlevel 5'.
        // Optional trailing arguments work by putting executes() on both the shorter and the
        // longer node. Examples are scroll's default caster level of 5, prepare add's default
        // count of 1, and check's DC of -1, which means no DC.
        dispatcher.register(Commands.m_82127_("pathcraft")
                .then(Commands.m_82127_("character").requires(src -> src.m_6761_(PERMISSION))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82127_("info")
                                        .executes(ctx -> info(ctx.getSource(),
                                                EntityArgument.m_91477_(ctx, "targets")))))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82127_("show")
                                        .executes(ctx -> show(ctx.getSource(),
                                                EntityArgument.m_91477_(ctx, "targets")))))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82127_("reset")
                                        .executes(ctx -> reset(ctx.getSource(),
                                                EntityArgument.m_91477_(ctx, "targets")))))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82127_("setlevel")
                                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 20))
                                                .executes(ctx -> setLevel(ctx.getSource(),
                                                        EntityArgument.m_91477_(ctx, "targets"),
                                                        IntegerArgumentType.getInteger(ctx, "level"))))))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82127_("addxp")
                                        .then(Commands.m_82129_("amount", LongArgumentType.longArg(1))
                                                .executes(ctx -> addXp(ctx.getSource(),
                                                        EntityArgument.m_91477_(ctx, "targets"),
                                                        LongArgumentType.getLong(ctx, "amount"))))))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82127_("rest")
                                        .executes(ctx -> rest(ctx.getSource(),
                                                EntityArgument.m_91477_(ctx, "targets")))))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82127_("autolevel")
                                        .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                                .executes(ctx -> autoLevel(ctx.getSource(),
                                                        EntityArgument.m_91477_(ctx, "targets"),
                                                        BoolArgumentType.getBool(ctx, "on"))))))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82127_("takelevels")
                                        .executes(ctx -> takeLevels(ctx.getSource(),
                                                EntityArgument.m_91477_(ctx, "targets")))))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82127_("nextclass")
                                        .then(Commands.m_82129_("class", StringArgumentType.string())
                                                .suggests(suggest(() -> PathCraftData.characters()
                                                        .classes().stream().map(c -> c.id())))
                                                .executes(ctx -> nextClass(ctx.getSource(),
                                                        EntityArgument.m_91477_(ctx, "targets"),
                                                        StringArgumentType.getString(ctx, "class"))))))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82127_("setfaith")
                                        .then(Commands.m_82129_("deity", StringArgumentType.string())
                                                .suggests(suggest(() -> Stream.concat(
                                                        Stream.of("philosophy"),
                                                        PathCraftData.characters().deities()
                                                                .stream().map(d -> d.id()))))
                                                .then(Commands.m_82129_("domain1", StringArgumentType.string())
                                                        .suggests(suggest(() -> PathCraftData.characters()
                                                                .domains().stream().map(d -> d.id())))
                                                        .then(Commands.m_82129_("domain2", StringArgumentType.string())
                                                                .suggests(suggest(() -> PathCraftData.characters()
                                                                        .domains().stream().map(d -> d.id())))
                                                                .executes(ctx -> setFaith(ctx.getSource(),
                                                                        EntityArgument.m_91477_(ctx, "targets"),
                                                                        StringArgumentType.getString(ctx, "deity"),
                                                                        List.of(StringArgumentType.getString(ctx, "domain1"),
                                                                                StringArgumentType.getString(ctx, "domain2")))))))))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82127_("setschool")
                                        .then(Commands.m_82129_("school", StringArgumentType.string())
                                                .suggests(suggest(() -> PathCraftData.characters()
                                                        .schools().stream().map(d -> d.id())))
                                                .executes(ctx -> setSchool(ctx.getSource(),
                                                        EntityArgument.m_91477_(ctx, "targets"),
                                                        StringArgumentType.getString(ctx, "school"), ""))
                                                .then(Commands.m_82129_("opposition", StringArgumentType.string())
                                                        .suggests(suggest(() -> PathCraftData.characters()
                                                                .schools().stream().map(d -> d.id())))
                                                        .executes(ctx -> setSchool(ctx.getSource(),
                                                                EntityArgument.m_91477_(ctx, "targets"),
                                                                StringArgumentType.getString(ctx, "school"),
                                                                StringArgumentType.getString(ctx, "opposition")))))))
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82127_("build")
                                        .then(Commands.m_82129_("race", StringArgumentType.string())
                                                .suggests(suggest(() -> PathCraftData.characters().races()
                                                        .stream().map(r -> r.id())))
                                                .then(Commands.m_82129_("class", StringArgumentType.string())
                                                        .suggests(suggest(() -> PathCraftData.characters()
                                                                .classes().stream().map(c -> c.id())))
                                                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 20))
                                                                .executes(ctx -> build(ctx.getSource(),
                                                                        EntityArgument.m_91477_(ctx, "targets"),
                                                                        StringArgumentType.getString(ctx, "race"),
                                                                        StringArgumentType.getString(ctx, "class"),
                                                                        IntegerArgumentType.getInteger(ctx, "level")))))))))
                .then(Commands.m_82127_("cast")
                        .then(Commands.m_82129_("spell", StringArgumentType.string())
                                .suggests(suggest(() -> PathCraftData.characters().spells().stream()
                                        .map(s -> s.id())))
                                .executes(ctx -> cast(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "spell")))))
                .then(Commands.m_82127_("return")
                        .executes(ctx -> comeBack(ctx.getSource())))
                .then(Commands.m_82127_("marker")
                        .executes(ctx -> SoulMarkerEvents.tellMarker(ctx.getSource().m_81375_()) ? 1 : 0))
                .then(Commands.m_82127_("party")
                        .then(Commands.m_82127_("invite")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> partyWith(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "player"), Parties::invite))))
                        .then(Commands.m_82127_("accept")
                                .executes(ctx -> party(ctx.getSource(), Parties::accept)))
                        .then(Commands.m_82127_("decline")
                                .executes(ctx -> party(ctx.getSource(), Parties::decline)))
                        .then(Commands.m_82127_("leave")
                                .executes(ctx -> party(ctx.getSource(), Parties::leave)))
                        .then(Commands.m_82127_("kick")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> partyWith(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "player"), Parties::kick))))
                        .then(Commands.m_82127_("leader")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> partyWith(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "player"), Parties::setLeader))))
                        .then(Commands.m_82127_("disband")
                                .executes(ctx -> party(ctx.getSource(), Parties::disband)))
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> partyList(ctx.getSource()))))
                .then(Commands.m_82127_("guide")
                        .executes(ctx -> PatchouliCompat.give(ctx.getSource().m_81375_()) ? 1 : 0))
                .then(Commands.m_82127_("wish")
                        .executes(ctx -> { WishService.open(ctx.getSource().m_81375_()); return 1; }))
                .then(Commands.m_82127_("channel")
                        .executes(ctx -> channel(ctx.getSource())))
                .then(Commands.m_82127_("power")
                        .then(Commands.m_82129_("power", StringArgumentType.string())
                                .suggests(suggest(() -> PathCraftData.characters().spells().stream()
                                        .map(s -> s.id())))
                                .executes(ctx -> power(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "power")))))
                .then(Commands.m_82127_("companion")
                        .executes(ctx -> companions(ctx.getSource()))
                        .then(Commands.m_82129_("order", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82981_(
                                        Arrays.stream(Companions.Order.values())
                                                .map(o -> o.name().toLowerCase(Locale.ROOT)), builder))
                                .executes(ctx -> order(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "order"), ""))
                                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                        .executes(ctx -> order(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "order"),
                                                StringArgumentType.getString(ctx, "name"))))))
                .then(AttunementCommands.attune())
                .then(AttunementCommands.attunement())
                .then(Commands.m_82127_("spells")
                        .executes(ctx -> spells(ctx.getSource())))
                .then(Commands.m_82127_("toggles")
                        .executes(ctx -> toggles(ctx.getSource())))
                .then(Commands.m_82127_("scroll").requires(src -> src.m_6761_(PERMISSION))
                        .then(Commands.m_82129_("spell", StringArgumentType.string())
                                .suggests(suggest(() -> PathCraftData.characters().spells().stream()
                                        .map(s -> s.id())))
                                .executes(ctx -> scroll(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "spell"), 5))
                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 20))
                                        .executes(ctx -> scroll(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "spell"),
                                                IntegerArgumentType.getInteger(ctx, "level"))))))
                .then(Commands.m_82127_("potion").requires(src -> src.m_6761_(PERMISSION))
                        .then(Commands.m_82129_("spell", StringArgumentType.string())
                                .suggests(suggest(() -> PathCraftData.characters().spells().stream()
                                        .map(s -> s.id())))
                                .executes(ctx -> potion(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "spell"), 5))
                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 20))
                                        .executes(ctx -> potion(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "spell"),
                                                IntegerArgumentType.getInteger(ctx, "level"))))))
                .then(Commands.m_82127_("ability").requires(src -> src.m_6761_(PERMISSION))
                        .then(Commands.m_82127_("clear")
                                .executes(ctx -> ability(ctx.getSource(), null)))
                        .then(Commands.m_82129_("id", StringArgumentType.string())
                                .suggests(suggest(() -> PathCraftData.itemAbilities().keySet().stream().sorted()))
                                .executes(ctx -> ability(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                .then(Commands.m_82127_("enhance").requires(src -> src.m_6761_(PERMISSION))
                        .then(Commands.m_82129_("bonus", IntegerArgumentType.integer(0, 5))
                                .executes(ctx -> enhance(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "bonus")))))
                .then(Commands.m_82127_("masterwork").requires(src -> src.m_6761_(PERMISSION))
                        .executes(ctx -> masterwork(ctx.getSource(), true))
                        .then(Commands.m_82127_("off")
                                .executes(ctx -> masterwork(ctx.getSource(), false))))
                .then(Commands.m_82127_("toggle")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Toggle keys are suggested for the speaker only. When the
                                    // source entity is not a server player, or there is no entity,
                                    // the pattern match fails and an empty list is offered.
                                    Entity sender = ctx.getSource().m_81373_();
                                    // Unlike suggest(), these keys are offered exactly as
                                    // ToggleService gives them, with no namespace stripping and no
                                    // quoting.
                                    return SharedSuggestionProvider.m_82970_(
                                            sender instanceof ServerPlayer p ? ToggleService.available(p) : List.of(),
                                            builder);
                                })
                                .executes(ctx -> toggle(ctx.getSource(), StringArgumentType.getString(ctx, "key"), null))
                                .then(Commands.m_82127_("on")
                                        .executes(ctx -> toggle(ctx.getSource(), StringArgumentType.getString(ctx, "key"), true)))
                                .then(Commands.m_82127_("off")
                                        .executes(ctx -> toggle(ctx.getSource(), StringArgumentType.getString(ctx, "key"), false)))))
                .then(Commands.m_82127_("prepare")
                        .then(Commands.m_82127_("auto")
                                .executes(ctx -> prepareAuto(ctx.getSource())))
                        .then(Commands.m_82127_("clear")
                                .executes(ctx -> prepareClear(ctx.getSource())))
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("spell", StringArgumentType.string())
                                        .suggests(suggest(() -> PathCraftData.characters().spells().stream()
                                                .map(s -> s.id())))
                                        .executes(ctx -> prepareAdd(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "spell"), 1))
                                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 20))
                                                .executes(ctx -> prepareAdd(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "spell"),
                                                        IntegerArgumentType.getInteger(ctx, "count")))))))
                .then(Commands.m_82127_("check")
                        .then(Commands.m_82129_("skill", StringArgumentType.string())
                                .suggests(suggest(() -> PathCraftData.characters().skills().stream()
                                        .map(s -> s.id())))
                                .executes(ctx -> check(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "skill"), -1))
                                .then(Commands.m_82129_("dc", IntegerArgumentType.integer(0, 60))
                                        .executes(ctx -> check(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "skill"),
                                                IntegerArgumentType.getInteger(ctx, "dc"))))))
                .then(Commands.m_82127_("debug").requires(src -> src.m_6761_(PERMISSION))
                        .then(Commands.m_82127_("validate")
                                .executes(ctx -> validate(ctx.getSource())))
                        .then(Commands.m_82127_("area")
                                .executes(ctx -> area(ctx.getSource())))
                        .then(Commands.m_82127_("contest")
                                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                                        .executes(ctx -> contest(ctx.getSource(),
                                                EntityArgument.m_91452_(ctx, "target")))))
                        .then(Commands.m_82127_("statblock")
                                .executes(ctx -> statBlock(ctx.getSource(), ctx.getSource().m_81374_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                                        .executes(ctx -> statBlock(ctx.getSource(),
                                                EntityArgument.m_91452_(ctx, "target")))))));
    }

    /** Suggestions for any id set, namespace shown only where it is not PathCraft's. */
    private static SuggestionProvider<CommandSourceStack> suggest(
            Supplier<Stream<String>> ids) {
        // The supplier is called inside the provider, so each suggestion request reads the current
        // data rather than a copy taken when the commands were registered. The "pathcraft:" prefix
        // is stripped for display, and qualified() adds it back when the command runs. For
        // example, "pathcraft:fireball" is suggested as "fireball", while "other:bolt" is shown in
        // full and quoted, as the argument reads a ':' or a '|' only between quotes.
        return (ctx, builder) -> SharedSuggestionProvider.m_82981_(
                ids.get().map(id -> StringArgumentType.escapeIfRequired(id.startsWith("pathcraft:")
                        ? id.substring("pathcraft:".length()) : id)),
                builder);
    }

    /**
     * Adds the pathcraft namespace to a bare id and leaves any id that already contains a colon
     * alone. For example, "fireball" becomes "pathcraft:fireball", while "other:bolt" stays as it
     * is. Callers that use an empty string to mean "none", such as setSchool's opposition and
     * setFaith's philosophy, test for it before calling, since an empty name would otherwise gain
     * the prefix.
     */
    private static String qualified(String name) {
        return name.contains(":") ? name : "pathcraft:" + name;
    }

    /**
     * For each target, picks one of three states in order. A player with a full sheet is described
     * through the compiled character, a level set by command without a sheet shows just that
     * level, and anyone else is shown as a level-1 Commoner. The level mirrored by
     * PathCraftAttributes is printed beside it for comparison. Returns the number of targets,
     * whether or not they have characters.
     */
    private static int info(CommandSourceStack source, Collection<ServerPlayer> players) {
        for (ServerPlayer player : players) {
            PlayerCharacter character = CharacterEvents.of(player);
            int mirrored = PathCraftAttributes.mirroredCharacterLevel(player);
            String who = character.hasSheet()
                    ? CharacterService.describe(CharacterService.compiled(player))
                    : character.hasCharacter()
                            ? "level " + character.characterLevel() + " (set by command, no sheet)"
                            : "no character (a level-1 Commoner)";
            // The false flag sends this feedback to the caller only and does not broadcast it to
            // other operators. The sheet-editing handlers further down pass true so that their
            // changes are broadcast.
            source.m_288197_(() -> Component.m_237113_(
                    player.m_36316_().getName() + ": " + who
                            + "; pathcraft:character_level = " + mirrored), false);
        }
        return players.size();
    }

    /** The full sheet: summary, trained skills, XP and what is unspent, and feats. */
    private static int show(CommandSourceStack source, Collection<ServerPlayer> players) {
        for (ServerPlayer player : players) {
            // The character is compiled for every target, with or without a sheet; only the XP
            // line further down is limited to players who have a sheet.
            CompiledCharacter compiled = CharacterService.compiled(player);
            compiled.core()
                    .lines(player.m_36316_().getName(), CharacterService.describe(compiled))
                    .forEach(line -> source.m_288197_(() -> Component.m_237113_(line), false));

            // The skills line is left out when the compiled skill map is empty; when skills exist
            // but none has ranks, it reads "none trained". Each name drops its namespace through
            // indexOf(':') + 1, which is 0 for an id with no colon, so such an id is kept whole.
            // The bonus is cast to int, which truncates toward zero: 3.9 shows as 3 and -1.5 as
            // -1. For example, "pathcraft:climb" with a bonus of 6.0 and 2 ranks prints "climb 6
            // (2)".
            if (!compiled.skills().isEmpty()) {
                String skills = compiled.skills().values().stream()
                        .filter(s -> s.ranks() > 0)
                        .sorted(Comparator.comparing(CompiledCharacter.SkillResult::skill))
                        .map(s -> s.skill().substring(s.skill().indexOf(':') + 1) + " "
                                + (int) s.bonus() + " (" + s.ranks() + ")")
                        .collect(Collectors.joining(", "));
                source.m_288197_(() -> Component
                        .m_237113_("  skills     " + (skills.isEmpty() ? "none trained" : skills)), false);
            }

            PlayerCharacter pc = CharacterEvents.of(player);
            if (pc.hasSheet()) {
                // The four unspent totals are read by position: 0 is adventuring ranks, 1 is
                // background ranks, 2 is feats and 3 is talents. The note about waiting levels
                // appears only when pendingLevels is above zero.
                int pending = CharacterProgress.pendingLevels(pc);
                int[] left = CharacterProgress.unspentTotals(player);
                source.m_288197_(() -> Component.m_237113_("  xp         " + pc.xp() + " (level "
                        + CharacterProgress.earnedLevel(pc) + " earned"
                        + (pending > 0 ? ", " + pending + " waiting to be taken" : "")
                        + ")   unspent: " + left[0] + " adventuring ranks, " + left[1]
                        + " background ranks, " + left[2] + " feats, " + left[3] + " talents"), false);
            }

            // A feat with a selection shows it in brackets, as in "focus (longsword)". Feats keep
            // the order of the compiled list rather than being sorted like the skills.
            if (!compiled.feats().isEmpty()) {
                String feats = compiled.feats().stream()
                        .map(f -> f.featId().substring(f.featId().indexOf(':') + 1)
                                + (f.selection() == null ? "" : " (" + f.selection() + ")"))
                        .collect(Collectors.joining(", "));
                source.m_288197_(() -> Component.m_237113_("  feats      " + feats), false);
            }
        }
        // Returns the number of targets shown.
        return players.size();
    }

    /** Starts casting a spell, reporting why it could not be cast. */
    private static int cast(CommandSourceStack source, String spell) throws CommandSyntaxException {
        // The speaker must be a player. Every player-only handler begins this way, which is why
        // these methods declare CommandSyntaxException.
        ServerPlayer player = source.m_81375_();
        // This switch expression has no default, so it must name every constant of the cast
        // result. Adding a constant to that enum stops this from compiling until the constant is
        // mapped here. STARTED and CAST both count as success, and this method prints nothing for
        // either of them.
        String key = switch (CastService.begin(player, qualified(spell))) {
            case STARTED, CAST -> null;
            case UNKNOWN_SPELL -> "pathcraft.spell.unknown";
            case NOT_KNOWN -> "pathcraft.spell.not_known";
            case NOT_PREPARED -> "pathcraft.spell.not_prepared";
            case BUSY -> "pathcraft.spell.busy";
            case NO_HAND -> "pathcraft.spell.no_hand";
            case COOLDOWN -> "pathcraft.spell.cooldown";
            case NO_TARGET -> "pathcraft.spell.no_target";
            case ENRAGED -> "pathcraft.spell.enraged";
            case SHAPED -> "pathcraft.spell.shaped";
        };
        // Each failure maps to a translation key that is sent as an error, and the command returns
        // 0.
        if (key != null) {
            source.m_81352_(Component.m_237115_(key));
            return 0;
        }
        return 1;
    }

    /** Gives a scroll of the spell, dropping it if the inventory is full. */
    private static int scroll(CommandSourceStack source, String spell, int level)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // The id is qualified before the lookup, so "fireball" is checked as "pathcraft:fireball",
        // and the feedback shows the full id.
        String id = qualified(spell);
        if (SpellService.spell(id) == null) {
            source.m_81352_(Component.m_237113_("There is no spell " + id));
            return 0;
        }
        // The level stored on the scroll is the caster level: 1 to 20 from the argument, or 5 when
        // the argument is left out.
        ItemStack scroll = co.elberio.PathCraft.item.ScrollItem.of(id, level);
        // When adding to the inventory reports failure, the stack is dropped at the player's
        // position instead, so the player still receives it.
        if (!player.m_150109_().m_36054_(scroll)) {
            player.m_36176_(scroll, false);
        }
        source.m_288197_(() -> Component.m_237113_(
                "Gave a scroll of " + id + " at caster level " + level), false);
        return 1;
    }

    /** Gives a potion of the spell, dropping it if the inventory is full. */
    private static int potion(CommandSourceStack source, String spell, int level)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // Follows the same flow as scroll(): check the qualified id, make the item at the given
        // caster level, and drop it when the inventory will not take it.
        String id = qualified(spell);
        if (SpellService.spell(id) == null) {
            source.m_81352_(Component.m_237113_("There is no spell " + id));
            return 0;
        }
        ItemStack potion = co.elberio.PathCraft.item.SpellPotionItem.of(id, level);
        if (!player.m_150109_().m_36054_(potion)) {
            player.m_36176_(potion, false);
        }
        source.m_288197_(() -> Component.m_237113_(
                "Gave a potion of " + id + " at caster level " + level), false);
        return 1;
    }

    /**
     * Gives (or clears) a special ability on the item in hand.
     */
    private static int ability(CommandSourceStack source, String id) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // Works on the main-hand stack only. An empty hand is rejected before either clearing or
        // adding.
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) {
            source.m_81352_(Component.m_237113_("Hold a weapon or a piece of armor"));
            return 0;
        }
        // A null id comes only from the 'ability clear' literal, and it leads to
        // ItemAbilities.clear instead of an add.
        if (id == null) {
            ItemAbilities.clear(stack);
            source.m_288197_(() -> Component.m_237113_(stack.m_41786_().getString() + " has no special abilities"), false);
            return 1;
        }
        String full = qualified(id);
        // ItemAbilities.add returns false both for an ability that does not fit the item and for
        // one that is already on it, so one error message covers both cases.
        if (!ItemAbilities.add(stack, full)) {
            source.m_81352_(Component.m_237113_(full + " is not an ability that goes on this, or is on it already"));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(stack.m_41786_().getString() + " is now " + full), false);
        return 1;
    }

    /**
     * Enhances, or un-enhances, the item in hand.
     */
    private static int enhance(CommandSourceStack source, int bonus) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        ItemStack stack = player.m_21205_();
        // Besides needing a non-empty hand, the stack must pass Enhancement.fits. The bonus runs
        // from 0 to 5. A bonus of 0 is written through set() like any other value and is reported
        // as "no longer enhanced", while 3 is reported as "is +3".
        if (stack.m_41619_() || !Enhancement.fits(stack)) {
            source.m_81352_(Component.m_237113_("Hold a weapon or a piece of armor"));
            return 0;
        }
        Enhancement.set(stack, bonus);
        source.m_288197_(() -> Component.m_237113_(stack.m_41786_().getString()
                + (bonus > 0 ? " is +" + bonus : " is no longer enhanced")), false);
        return 1;
    }

    /**
     * Gives, or takes, the Masterwork mark on the item in hand.
     */
    private static int masterwork(CommandSourceStack source, boolean on) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        ItemStack stack = player.m_21205_();
        // The bare 'masterwork' literal passes true and 'masterwork off' passes false, and that
        // flag chooses between mark and clear once Masterwork.fits accepts the stack.
        if (stack.m_41619_() || !Masterwork.fits(stack)) {
            source.m_81352_(Component.m_237113_("Hold a weapon, a piece of armor or a tool"));
            return 0;
        }
        if (on) {
            Masterwork.mark(stack);
        } else {
            Masterwork.clear(stack);
        }
        source.m_288197_(() -> Component.m_237113_(stack.m_41786_().getString()
                + (on ? " is Masterwork" : " is no longer Masterwork")), false);
        return 1;
    }

    // PARTIES

    /** Applies a party action to the speaker and reports its error, if any. */
    private static int party(CommandSourceStack source, Function<ServerPlayer, Optional<Component>> action)
            throws CommandSyntaxException {
        // The action returns an empty Optional on success and an error component otherwise. Any
        // error is sent as given, and the result is 1 on success or 0 on failure.
        Optional<Component> error = action.apply(source.m_81375_());
        error.ifPresent(source::m_81352_);
        return error.isEmpty() ? 1 : 0;
    }

    /**
     * Adapts the two-player actions (invite, kick and leader) by passing the speaker as the first
     * argument and the named player as the second, then reuses party() for the reporting.
     */
    private static int partyWith(CommandSourceStack source, ServerPlayer other,
            BiFunction<ServerPlayer, ServerPlayer, Optional<Component>> action) throws CommandSyntaxException {
        return party(source, me -> action.apply(me, other));
    }

    /**
     * Sends each line from Parties.describe and returns how many there were, so an empty
     * description gives 0 and no message.
     */
    private static int partyList(CommandSourceStack source) throws CommandSyntaxException {
        List<Component> lines = Parties.describe(source.m_81375_());
        lines.forEach(line -> source.m_288197_(() -> line, false));
        return lines.size();
    }

    /**
     * Uses a domain power, reporting why it could not be used.
     */
    private static int power(CommandSourceStack source, String spell) throws CommandSyntaxException {
        // The power id is qualified before DomainPowers.use is called. BUSY shares the spell busy
        // key with cast(). The switch has no default, so every result constant must appear here.
        DomainPowers.Result result = DomainPowers.use(source.m_81375_(), qualified(spell));
        String key = switch (result) {
            case DONE -> null;
            case CANNOT -> "pathcraft.power.cannot";
            case NO_USES -> "pathcraft.power.no_uses";
            case BUSY -> "pathcraft.spell.busy";
            case NOTHING -> "pathcraft.power.nothing";
        };
        if (key != null) {
            source.m_81352_(Component.m_237115_(key));
            return 0;
        }
        return 1;
    }

    /**
     * Channels energy, reporting why it could not be done.
     */
    private static int channel(CommandSourceStack source) throws CommandSyntaxException {
        // Uses the same mapping as power(): DONE succeeds silently, BUSY reuses the spell busy
        // key, and each other result has its own channel key, sent as an error with a result of 0.
        ChannelService.Result result = ChannelService.channel(source.m_81375_());
        String key = switch (result) {
            case DONE -> null;
            case CANNOT -> "pathcraft.channel.cannot";
            case NO_USES -> "pathcraft.channel.no_uses";
            case BUSY -> "pathcraft.spell.busy";
            case NOTHING -> "pathcraft.channel.nothing";
        };
        if (key != null) {
            source.m_81352_(Component.m_237115_(key));
            return 0;
        }
        return 1;
    }

    // COMPANIONS

    /** Lists your companions and their posted orders. */
    private static int companions(CommandSourceStack source) throws CommandSyntaxException {
        // An empty description counts as having no companions here and returns 0. Otherwise each
        // line is sent, and the line count is returned.
        List<String> lines = CompanionOrders.describe(source.m_81375_());
        if (lines.isEmpty()) {
            source.m_81352_(Component.m_237113_("You have no companions here"));
            return 0;
        }
        lines.forEach(line -> source.m_288197_(() -> Component.m_237113_(line), false));
        return lines.size();
    }

    /**
     * Gives an order to everyone of yours, or, with a name, to the first companion
     * whose name contains it.
     */
    private static int order(CommandSourceStack source, String order, String name) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // Orders are matched against the constant names of Companions.Order, ignoring case, so
        // "Follow" and "FOLLOW" give the same order.
        Optional<Companions.Order> parsed = Arrays.stream(Companions.Order.values())
                .filter(o -> o.name().equalsIgnoreCase(order))
                .findFirst();
        if (parsed.isEmpty()) {
            source.m_81352_(Component.m_237113_("There is no order '" + order
                    + "': follow, defend, stay or attack"));
            return 0;
        }
        Optional<UUID> only = Optional.empty();
        // A blank name passes an empty Optional to CompanionOrders.give, so no single companion is
        // picked. Otherwise the name is trimmed, lowercased and tested with contains(), so "wolf"
        // matches a companion called "Grey Wolf". When several companions match, the first in the
        // order given by Companions.of wins.
        if (!name.isBlank()) {
            Optional<Mob> named = Companions.of(player).stream()
                    .filter(m -> CompanionOrders.name(m).toLowerCase(Locale.ROOT)
                            .contains(name.trim().toLowerCase(Locale.ROOT)))
                    .findFirst();
            if (named.isEmpty()) {
                source.m_81352_(Component.m_237113_("You have no companion called '" + name.trim() + "'"));
                return 0;
            }
            // The chosen companion is passed by its UUID rather than as the entity.
            only = Optional.of(named.get().m_20148_());
        }
        CompanionOrders.Outcome outcome = CompanionOrders.give(player, only, parsed.get());
        // A failed outcome joins its lines with "; " into one error. A successful outcome sends
        // each line as its own message.
        if (!outcome.ok()) {
            source.m_81352_(Component.m_237113_(String.join("; ", outcome.lines())));
            return 0;
        }
        outcome.lines().forEach(line -> source.m_288197_(() -> Component.m_237113_(line), false));
        return 1;
    }

    // TOGGLES

    /** Lists what can be switched on or off, and the current state of each. */
    private static int toggles(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // ToggleService.available gives the keys this player can switch. Each key is printed with
        // the character's current state, and the number of keys is returned.
        List<String> keys = ToggleService.available(player);
        if (keys.isEmpty()) {
            source.m_81352_(Component.m_237113_("You have nothing to switch on or off"));
            return 0;
        }
        PlayerCharacter character = CharacterEvents.of(player);
        for (String key : keys) {
            source.m_288197_(
                    () -> Component.m_237113_(key + ": " + (character.toggled(key) ? "on" : "off")), false);
        }
        return keys.size();
    }

    /** Sets a toggle; without a state, ToggleService decides what to do. */
    private static int toggle(CommandSourceStack source, String key, Boolean on) throws CommandSyntaxException {
        // on is null for the bare 'toggle <key>' form and true or false for the 'on' and 'off'
        // literals. A non-empty problem list becomes one joined error, and the command returns 0.
        List<String> problems = ToggleService.set(source.m_81375_(), key, on);
        if (!problems.isEmpty()) {
            source.m_81352_(Component.m_237113_(String.join("; ", problems)));
            return 0;
        }
        return 1;
    }

    /** Everything you cast: the loadout, and what is left of it. */
    private static int spells(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // A player with no casters gets an error and 0. Otherwise each caster gets a block of
        // lines, and the number of casters is returned.
        List<SpellService.Caster> casters = SpellService.casters(player);
        if (casters.isEmpty()) {
            source.m_81352_(Component.m_237113_("You don't cast spells"));
            return 0;
        }
        PlayerCharacter character = CharacterEvents.of(player);
        for (SpellService.Caster caster : casters) {
            // The length of the slots array decides how many spell levels are listed, starting
            // from 0. With a length of 4, rows for levels 0 to 3 are printed even where nothing is
            // prepared.
            int[] slots = SpellService.slots(player, caster);
            java.util.Map<String, Integer> book = SpellService.book(player, caster);
            var domain = SpellService.domainSpells(player, caster);
            // The class is shown without its namespace, in the same way as short_().
            String name = caster.classId().substring(caster.classId().indexOf(':') + 1);

            source.m_288197_(() -> Component.m_237113_(name + " " + caster.classLevel()
                    + " (DC 10 + spell level + ability)"), false);
            for (int level = 0; level < slots.length; level++) {
                final int spellLevel = level;
                // Prepared spells for every class sit in one list on the character, so each row
                // filters by both class id and spell level.
                List<PreparedSpell> prepared = character.prepared().stream()
                        .filter(p -> p.classId().equals(caster.classId()) && p.spellLevel() == spellLevel)
                        .toList();
                // left counts the entries not yet used. With 3 prepared and 1 used, a level-2 row
                // reads "(2 of 3 left)". Level 0 always reads "(at will)", whatever the counts
                // are.
                long left = prepared.stream().filter(p -> !p.used()).count();
                // A spell is marked " (domain)" only when the domain map puts it at this exact
                // level. A missing spell reads as -1, which never equals a row's level. A trailing
                // "*" marks a used entry.
                String list = prepared.stream()
                        .map(p -> short_(p.spellId())
                                + (domain.getOrDefault(p.spellId(), -1) == spellLevel ? " (domain)" : "")
                                + (p.used() ? "*" : ""))
                        .collect(Collectors.joining(", "));
                source.m_288197_(() -> Component.m_237113_("  level " + spellLevel
                        + (spellLevel == 0 ? " (at will)" : " (" + left + " of " + prepared.size() + " left)")
                        + ": " + (list.isEmpty() ? "nothing prepared" : list)), false);
            }
            // The book is sorted by its integer value and then by id. For example, the entries
            // x=1, a=1 and c=0 print as "c 0, a 1, x 1".
            source.m_288197_(() -> Component.m_237113_("  book: "
                    + book.entrySet().stream()
                            .sorted(java.util.Map.Entry.<String, Integer>comparingByValue()
                                    .thenComparing(java.util.Map.Entry.comparingByKey()))
                            .map(e -> short_(e.getKey()) + " " + e.getValue())
                            .collect(Collectors.joining(", "))), false);
        }
        // The closing line depends on mayPrepare(), the same flag that prepareAuto and
        // prepareClear check before changing anything.
        source.m_288197_(() -> Component.m_237113_(character.mayPrepare()
                ? "You may prepare spells (prepare add|clear|auto)"
                : "You can prepare spells after your next long rest"), false);
        return casters.size();
    }

    /**
     * Returns the player from the afterlife, if the way back is open.
     */
    private static int comeBack(CommandSourceStack source) throws CommandSyntaxException {
        // Unlike the other result mappings, this is a statement switch with a default. Any result
        // other than the three listed sends no message, and only DONE returns 1.
        Raising.Return result = Raising.comeBack(source.m_81375_());
        switch (result) {
            case DONE -> source.m_288197_(() -> Component.m_237115_("pathcraft.raise.returned"), false);
            case NOT_OPEN -> source.m_81352_(Component.m_237115_("pathcraft.raise.not_open"));
            case NO_PLACE -> source.m_81352_(Component.m_237115_("pathcraft.raise.no_place"));
            default -> { }
        }
        return result == Raising.Return.DONE ? 1 : 0;
    }

    /**
     * Drops everything up to and including the first colon, so "pathcraft:fireball" becomes
     * "fireball". With no colon, indexOf gives -1, and the whole id is returned.
     */
    private static String short_(String id) {
        return id.substring(id.indexOf(':') + 1);
    }

    /** Empties the loadout of each class you cast for and syncs the result. */
    private static int prepareAuto(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        int done = 0;
        // The mayPrepare check runs inside the loop. A player who cannot prepare therefore gets an
        // error and 0 at the first caster, while a player with no casters skips the loop and is
        // told that 0 loadouts were prepared.
        for (SpellService.Caster caster : SpellService.casters(player)) {
            if (!CharacterEvents.of(player).mayPrepare()) {
                source.m_81352_(Component.m_237113_("You can prepare spells after your next long rest"));
                return 0;
            }
            // Removes this class's entries from the shared prepared list and keeps every other
            // class's entries, then syncs after each class. done counts the classes handled.
            CharacterEvents.of(player).setPrepared(CharacterEvents.of(player).prepared().stream()
                    .filter(p -> !p.classId().equals(caster.classId()))
                    .toList());
            SpellService.sync(player);
            done++;
        }
        // The counter is copied to a final local because the feedback lambda cannot capture a
        // variable that changes.
        int prepared = done;
        source.m_288197_(() -> Component.m_237113_(
                "Prepared " + prepared + " class loadout(s)"), false);
        return done;
    }

    /** Empties today's loadouts so the next adds start clean. Only at rest. */
    private static int prepareClear(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        PlayerCharacter character = CharacterEvents.of(player);
        // Requires mayPrepare(). Unlike prepareAuto, this replaces the whole list with an empty
        // one in a single step, for all classes at once, and makes no SpellService.sync call.
        if (!character.mayPrepare()) {
            source.m_81352_(Component.m_237113_("You can prepare spells after your next long rest"));
            return 0;
        }
        character.setPrepared(java.util.List.of());
        source.m_288197_(() -> Component.m_237113_(
                "Your loadout is empty. Use 'prepare add <spell> [count]'"), false);
        return 1;
    }

    /**
     * Adds a spell to today's loadout of the first class that has it in its book.
     */
    private static int prepareAdd(CommandSourceStack source, String spell, int count)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        String id = qualified(spell);
        // The spell must exist in the character data before any caster is tried. An unknown id
        // gets the unknown-spell error.
        java.util.Optional<SpellDef> def = PathCraftData.characters().spell(id);
        if (def.isEmpty()) {
            source.m_81352_(Component.m_237115_("pathcraft.spell.unknown"));
            return 0;
        }
        for (SpellService.Caster caster : SpellService.casters(player)) {
            // Casters are tried in the order SpellService.casters gives them. The first caster
            // whose book holds the spell takes it, and no later caster is tried, even if preparing
            // then fails.
            if (!SpellService.book(player, caster).containsKey(def.get().id())) {
                continue;
            }
            // The new list starts as a mutable copy of this class's existing picks and then gets
            // count more copies of the id. With [a] prepared and a count of 2,
            // SpellService.prepare is asked for [a, id, id]. Whether that fits the slots is
            // decided by prepare(), and its problems are shown joined.
            List<String> chosen = new java.util.ArrayList<>(CharacterEvents.of(player).prepared().stream()
                    .filter(p -> p.classId().equals(caster.classId()))
                    .map(p -> p.spellId())
                    .toList());
            for (int i = 0; i < count; i++) {
                chosen.add(id);
            }
            List<String> problems = SpellService.prepare(player, caster, chosen);
            if (!problems.isEmpty()) {
                source.m_81352_(Component.m_237113_(String.join("; ", problems)));
                return 0;
            }
            source.m_288197_(() -> Component.m_237113_(
                    "Prepared " + count + " x " + short_(id)), false);
            return 1;
        }
        // Reached when no caster has the spell in its book, which includes a player with no
        // casters at all.
        source.m_81352_(Component.m_237115_("pathcraft.spell.not_known"));
        return 0;
    }

    /**
     * What a skill check resolves to: the bonus and, with a DC, whether it is a
     * take 10, a take 20 and how long that takes, or out of reach.
     */
    private static int check(CommandSourceStack source, String skill, int dc) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        String id = qualified(skill);
        // An unknown skill is rejected before the character is compiled.
        if (PathCraftData.characters().skill(id).isEmpty()) {
            source.m_81352_(Component.m_237113_("There is no skill " + id));
            return 0;
        }
        CompiledCharacter c = CharacterService.compiled(player);
        double bonus = c.skillBonus(id);
        // The bonus is printed with a forced sign and no decimals, and the namespace is dropped.
        // For example, a bonus of 7.4 with 4 ranks in "pathcraft:climb" reads "climb +7 (4
        // ranks)".
        String text = String.format(java.util.Locale.ROOT, "%s %+.0f (%d ranks)",
                id.substring(id.indexOf(':') + 1), bonus, c.skillRanks(id));
        // -1 is the value passed when no DC is given, so in that case only the bonus line is sent.
        // A DC typed by the user runs from 0 to 60.
        if (dc >= 0) {
            // Threatened: a timestamp under 100 ticks old, or a nearby enemy mob targeting the player.
            boolean threatened = player.m_21213_() > 0
                    && player.f_19797_ - player.m_21213_() < 100
                    || !player.m_9236_().m_6443_(Mob.class,
                            player.m_20191_().m_82400_(8.0),
                            m -> m instanceof Enemy && m.m_5448_() == player).isEmpty();
            // Because && binds before ||, the threat test is "timestamp set and under 100 ticks
            // old" or "an enemy mob targets the player". With the timestamp at 950 and the tick
            // count at 1000, the gap is 50, so the player counts as threatened. The final argument
            // to SkillChecks.check is always false here.
            var result = co.elberio.PathCraft.rules.SkillChecks.check(bonus, dc, threatened, false);
            // The outcome switch has no default, so each outcome constant needs a case here.
            // TAKE_20 shows the channel time rounded to whole seconds.
            text += switch (result.outcome()) {
                case TAKE_10 -> ": DC " + dc + " is a take 10, done at once";
                case TAKE_20 -> String.format(java.util.Locale.ROOT,
                        ": DC %d is a take 20, %.0f s", dc, result.channelSeconds());
                case TAKE_20_BLOCKED -> ": DC " + dc + " would be a take 20, but not "
                        + "while threatened";
                case IMPOSSIBLE -> ": DC " + dc + " is out of reach for now";
            };
        }
        String message = text;
        source.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    private static int addXp(CommandSourceStack source, Collection<ServerPlayer> players, long amount) {
        int changed = 0;
        for (ServerPlayer player : players) {
            // A player counts as changed only when CharacterProgress.addXp returns more than 0.
            // Any other return is reported as having no character. The amount is always at least
            // 1, from the argument's lower bound.
            if (CharacterProgress.addXp(player, amount) > 0) {
                changed++;
            } else {
                source.m_81352_(Component.m_237113_(
                        player.m_36316_().getName() + " has no character, so earns no XP"));
            }
        }
        final int count = changed;
        // The broadcast summary is sent only when at least one player gained XP, and the number of
        // those players is returned.
        if (count > 0) {
            source.m_288197_(() -> Component.m_237113_("Gave " + amount + " XP to " + count + " player(s)"), true);
        }
        return changed;
    }

    private static int rest(CommandSourceStack source, Collection<ServerPlayer> players) {
        int rested = 0;
        for (ServerPlayer player : players) {
            // Any result other than RESTED is reported as having no character. The return value is
            // the number of players rested, and no success message is sent.
            if (RestService.longRest(player) == RestService.Result.RESTED) {
                rested++;
            } else {
                source.m_81352_(Component.m_237113_(
                        player.m_36316_().getName() + " has no character to rest"));
            }
        }
        return rested;
    }

    /**
     * On, levels are taken at once; off, they wait until the player takes them.
     */
    private static int autoLevel(CommandSourceStack source, Collection<ServerPlayer> players, boolean on) {
        // Sets the flag on every target without checking for a character, then reports and returns
        // the number of targets.
        players.forEach(p -> CharacterEvents.of(p).setAutoLevel(on));
        source.m_288197_(() -> Component.m_237113_("Levels are now "
                + (on ? "taken at once" : "taken on request")
                + " for " + players.size() + " player(s)"), true);
        return players.size();
    }

    private static int takeLevels(CommandSourceStack source, Collection<ServerPlayer> players) {
        int taken = 0;
        for (ServerPlayer player : players) {
            // Adds up the levels taken across all targets. The broadcast summary is sent even when
            // the total is 0.
            taken += CharacterProgress.takePendingLevels(player);
        }
        final int total = taken;
        source.m_288197_(() -> Component.m_237113_("Took " + total + " level(s)"), true);
        return taken;
    }

    private static int nextClass(CommandSourceStack source, Collection<ServerPlayer> players, String clazz) {
        String id = qualified(clazz);
        // The class is checked once, before any target changes, so an unknown class leaves every
        // target untouched.
        if (PathCraftData.characters().clazz(id).isEmpty()) {
            source.m_81352_(Component.m_237113_("There is no class " + id));
            return 0;
        }
        players.forEach(p -> CharacterEvents.of(p).setNextClass(id));
        source.m_288197_(() -> Component.m_237113_("The next level will be in " + id), true);
        return players.size();
    }

    private static int setFaith(CommandSourceStack source, Collection<ServerPlayer> players,
            String deity, List<String> domains) {
        // The deity literal "philosophy" becomes an empty deity id, while any other deity and both
        // domains are qualified. The same Faith value is applied to each target. A player's
        // problems are reported with that player's name, and the other targets still go through.
        var faith = new co.elberio.PathCraft.model.CharacterSheet.Faith(
                deity.equals("philosophy") ? "" : qualified(deity),
                domains.stream().map(PathCraftCommands::qualified).toList());
        int done = 0;
        for (ServerPlayer player : players) {
            List<String> problems = CharacterService.setFaith(player, faith);
            if (problems.isEmpty()) {
                done++;
            } else {
                source.m_81352_(Component.m_237113_(
                        player.m_36316_().getName() + ": " + String.join("; ", problems)));
            }
        }
        final int count = done;
        if (done > 0) {
            source.m_288197_(() -> Component.m_237113_("Set the faith of " + count + " player(s)"), true);
        }
        return done;
    }

    private static int setSchool(CommandSourceStack source, Collection<ServerPlayer> players,
            String school, String opposition) {
        // An empty opposition, from the one-argument form, stays empty rather than being
        // qualified. Otherwise both schools gain the namespace. Failures are reported per player,
        // as in setFaith.
        var arcane = new co.elberio.PathCraft.model.CharacterSheet.Arcane(qualified(school),
                opposition.isEmpty() ? "" : qualified(opposition));
        int done = 0;
        for (ServerPlayer player : players) {
            List<String> problems = CharacterService.setArcane(player, arcane);
            if (problems.isEmpty()) {
                done++;
            } else {
                source.m_81352_(Component.m_237113_(
                        player.m_36316_().getName() + ": " + String.join("; ", problems)));
            }
        }
        final int count = done;
        if (done > 0) {
            source.m_288197_(() -> Component.m_237113_("Set the school of " + count + " player(s)"), true);
        }
        return done;
    }

    private static int reset(CommandSourceStack source, Collection<ServerPlayer> players) {
        // Calls CharacterService.reset on each target without any checks and broadcasts the target
        // count.
        players.forEach(CharacterService::reset);
        source.m_288197_(() -> Component.m_237113_(
                "Removed the character of " + players.size() + " player(s)"), true);
        return players.size();
    }

    private static int setLevel(CommandSourceStack source, Collection<ServerPlayer> players, int level) {
        // The argument accepts 0 to 20, but the configured cap is checked here. With a cap of 10,
        // level 12 is refused before any player is touched.
        int cap = PathCraftConfig.LEVEL_CAP.get();
        if (level > cap) {
            source.m_81352_(Component.m_237113_("The level cap is " + cap + " (progression.levelCap)"));
            return 0;
        }
        // A first pass refuses the whole command if any target already has a sheet, so a mixed
        // selection changes nobody. Only after that does the second pass set levels.
        for (ServerPlayer player : players) {
            if (CharacterEvents.of(player).hasSheet()) {
                source.m_81352_(Component.m_237113_(player.m_36316_().getName()
                        + " has a character; use 'reset' first, or 'build'"));
                return 0;
            }
        }
        for (ServerPlayer player : players) {
            CharacterEvents.setLevel(player, level);
        }
        // Level 0 is reported as "no character".
        source.m_288197_(() -> Component.m_237113_("Set " + players.size() + " player(s) to "
                + (level == 0 ? "no character" : "level " + level)), true);
        return players.size();
    }

    private static int build(CommandSourceStack source, Collection<ServerPlayer> players,
            String race, String clazz, int level) {
        int built = 0;
        for (ServerPlayer player : players) {
            // Race and class are qualified on each call, and the third argument is passed as null.
            // Failures are named per player while the remaining targets are still built. The
            // summary shows race and class as they were typed.
            List<String> problems = CharacterService.quickBuild(player, qualified(race), null,
                    qualified(clazz), level);
            if (problems.isEmpty()) {
                built++;
            } else {
                source.m_81352_(Component.m_237113_(
                        player.m_36316_().getName() + ": " + String.join("; ", problems)));
            }
        }
        final int count = built;
        if (count > 0) {
            source.m_288197_(() -> Component.m_237113_("Built a level " + level + " "
                    + race + " " + clazz + " for " + count + " player(s)"), true);
        }
        return built;
    }

    private static int contest(CommandSourceStack source, Entity target)
            throws CommandSyntaxException {
        // Both the source entity and the target must be living entities. The pattern tests also
        // bind them for ContestReport.lines.
        if (!(source.m_81374_() instanceof LivingEntity self)
                || !(target instanceof LivingEntity other)) {
            source.m_81352_(Component.m_237113_("Both sides of a contest must be living entities"));
            return 0;
        }
        ContestReport.lines(self, other)
                .forEach(line -> source.m_288197_(() -> Component.m_237113_(line), false));
        return 1;
    }

    private static int validate(CommandSourceStack source) {
        // With no problems, prints the counts of loaded races, classes, feats and skills and
        // returns 1. Otherwise each problem becomes its own error line, and the result is 0.
        List<String> problems = PathCraftData.characterProblems();
        var data = PathCraftData.characters();
        if (problems.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("Character data is consistent: "
                    + data.races().size() + " races, " + data.classes().size() + " classes, "
                    + data.feats().size() + " feats, " + data.skills().size() + " skills"), false);
            return 1;
        }
        problems.forEach(p -> source.m_81352_(Component.m_237113_(p)));
        return 0;
    }

    /**
     * The level of the area you are standing in, with the terms that make it up.
     */
    private static int area(CommandSourceStack source) {
        // Without the LevelledWorld link there is no area level, so the command explains this and
        // returns 0.
        if (!LevelledWorldCompat.linked()) {
            source.m_288197_(() -> Component.m_237113_("LevelledWorld is not linked: no area level "
                    + "(structure and base CRs apply)"), false);
            return 0;
        }
        // The block position comes from the source's position, so the area is read where the
        // command runs.
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        // 0 is both the fallback passed to areaLevelOr and the value treated as "this dimension is
        // not levelled".
        int area = LevelledWorldCompat.areaLevelOr(source.m_81372_(), pos, 0);
        if (area == 0) {
            source.m_288197_(() -> Component.m_237113_(
                    "LevelledWorld does not level this dimension"), false);
            return 0;
        }
        StringBuilder terms = new StringBuilder();
        // Each breakdown value is divided by 100 and printed with two decimals, so 250 shows as
        // 2.50. A ", " separator is added only once the builder already holds text.
        LevelledWorldCompat.breakdownAt(source.m_81372_(), pos).forEach((key, value) ->
                terms.append(terms.length() == 0 ? "" : ", ")
                        .append(key).append(' ')
                        .append(String.format(java.util.Locale.ROOT, "%.2f", value / 100.0)));
        source.m_288197_(() -> Component.m_237113_("Area level " + area
                + (terms.length() == 0 ? "" : " (" + terms + ")")), false);
        // The area level itself is returned as the command's result.
        return area;
    }

    private static int statBlock(CommandSourceStack source, Entity target)
            throws CommandSyntaxException {
        String name = target.m_7755_().getString();
        // Players are tested first because a Player is also a LivingEntity. They get the same
        // sheet summary lines that show() prints.
        if (target instanceof Player player) {
            var compiled = CharacterService.compiled(player);
            compiled.core().lines(name, CharacterService.describe(compiled))
                    .forEach(line -> source.m_288197_(() -> Component.m_237113_(line), false));
            return 1;
        }
        if (target instanceof LivingEntity living) {
            // Other living entities are looked up by their entity type's registry id. Without a
            // mob_stats entry, an error is sent and the command returns 0.
            var id = ForgeRegistries.ENTITY_TYPES.getKey(living.m_6095_());
            var entry = PathCraftData.mobStats(id);
            if (entry.isEmpty()) {
                source.m_81352_(Component.m_237113_(id + " has no mob_stats file, so PathCraft "
                        + "has no numbers for it"));
                return 0;
            }
            var block = MobStatService.blockOf(living, entry.get());
            MobStatService.lines(name, entry.get(), block)
                    .forEach(line -> source.m_288197_(() -> Component.m_237113_(line), false));
            // The estimate note follows the stat block only when MobEstimates marks this id as an
            // estimate.
            if (MobEstimates.isEstimate(id)) {
                source.m_288197_(() -> Component.m_237113_("  This CR is an estimate from "
                        + "the creature's health, attack damage and armor: a mob_stats "
                        + "file for " + id + " replaces it."), false);
            }
            return 1;
        }
        // A target that is not a living entity gets only an error and a result of 0.
        source.m_81352_(Component.m_237113_(name + " is not a living entity"));
        return 0;
    }

    /**
     * The constructor is private because the class holds only static members.
     */
    private PathCraftCommands() {}
}
