// Stand-in for Minecraft 1.20.1: the vanilla commands that change the world: setblock, fill, summon,
// teleport (tp), time and weather.
package net.minecraft.server.commands;

import static net.minecraft.server.commands.Arguments.msg;
import static net.minecraft.server.commands.Arguments.name;
import static net.minecraft.server.commands.VanillaCommands.arg;
import static net.minecraft.server.commands.VanillaCommands.lit;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.*;

import java.util.*;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers setblock, fill, summon, teleport and tp, time and weather on the dispatcher, and each
 * handler reads its arguments from the context and reports through the source. It has fewer
 * branches than vanilla: teleport has no rotation or facing arguments, time has no query
 * subcommand, and changed blocks get no neighbour update.
 */
final class WorldCommands {
    private static final SimpleCommandExceptionType SET_FAILED = Arguments.fail("commands.setblock.failed", "Could not set the block");
    private static final SimpleCommandExceptionType FILL_FAILED = Arguments.fail("commands.fill.failed", "No blocks were filled");
    private static final SimpleCommandExceptionType SUMMON_FAILED = Arguments.fail("commands.summon.failed", "Unable to summon entity");
    /**
     * This cap is fixed here, whereas vanilla reads it from the commandModificationBlockLimit game
     * rule, which defaults to 32768.
     */
    private static final int FILL_LIMIT = 32768;

    private WorldCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> d) {
        var setblock = arg("block", Arguments.block()).executes(c -> setblock(c, "replace"));
        for (String mode : List.of("destroy", "keep", "replace")) setblock.then(lit(mode).executes(c -> setblock(c, mode)));
        d.register(lit("setblock").then(arg("pos", Arguments.coordinates()).then(setblock)));

        var fill = arg("block", Arguments.block()).executes(c -> fill(c, "replace", null));
        for (String mode : List.of("destroy", "hollow", "keep", "outline", "replace")) fill.then(lit(mode).executes(c -> fill(c, mode, null)));
        fill.then(lit("replace").then(arg("filter", Arguments.blockPredicate()).executes(c -> fill(c, "replace", c.getArgument("filter", Predicate.class)))));
        d.register(lit("fill").then(arg("from", Arguments.coordinates()).then(arg("to", Arguments.coordinates()).then(fill))));

        d.register(lit("summon").then(arg("entity", Arguments.id())
                .executes(c -> summon(c, c.getSource().m_81371_(), null))
                .then(arg("pos", Arguments.coordinates())
                        .executes(c -> summon(c, pos(c, "pos", true), null))
                        .then(arg("nbt", (com.mojang.brigadier.arguments.ArgumentType<CompoundTag>) Arguments::compound)
                                .executes(c -> summon(c, pos(c, "pos", true), c.getArgument("nbt", CompoundTag.class)))))));

        for (String name : List.of("teleport", "tp")) d.register(teleport(name));

        LiteralArgumentBuilder<CommandSourceStack> time = lit("time");
        var set = lit("set").then(arg("time", Arguments.time(1)).executes(c -> setTime(c.getSource(), c.getArgument("time", Integer.class))));
        String[] names = {"day", "noon", "night", "midnight"};
        int[] ticks = {1000, 6000, 13000, 18000};
        for (int i = 0; i < names.length; i++) {
            int t = ticks[i];
            set.then(lit(names[i]).executes(c -> setTime(c.getSource(), t)));
        }
        time.then(set).then(lit("add").then(arg("time", Arguments.time(1)).executes(c -> {
            for (ServerLevel level : c.getSource().m_81377_().m_129785_()) level.m_8615_(level.m_46468_() + c.getArgument("time", Integer.class));
            int now = (int) (c.getSource().m_81372_().m_46468_() % 24000L);
            c.getSource().m_288197_(() -> msg("commands.time.set", "Set the time to %s", now), true);
            return now;
        })));
        d.register(time);

        LiteralArgumentBuilder<CommandSourceStack> weather = lit("weather");
        for (String kind : List.of("clear", "rain", "thunder"))
            weather.then(lit(kind).executes(c -> weather(c.getSource(), kind, -1))
                    .then(arg("duration", Arguments.time(20)).executes(c -> weather(c.getSource(), kind, c.getArgument("duration", Integer.class)))));
        d.register(weather);
    }

    private static Vec3 pos(CommandContext<CommandSourceStack> c, String name, boolean centered) {
        return c.getArgument(name, Arguments.Coordinates.class).resolve(c.getSource(), centered);
    }

    // ---- blocks ----
    private static int setblock(CommandContext<CommandSourceStack> c, String mode) throws CommandSyntaxException {
        ServerLevel level = c.getSource().m_81372_();
        BlockPos pos = c.getArgument("pos", Arguments.Coordinates.class).block(c.getSource());
        Arguments.BlockInput block = c.getArgument("block", Arguments.BlockInput.class);
        if (!place(level, pos, block.state(), mode, null)) throw SET_FAILED.create();
        if (block.nbt() != null && level.m_7702_(pos) != null) level.m_7702_(pos).m_142466_(block.nbt()); // the block entity's data
        c.getSource().m_288197_(() -> msg("commands.setblock.success", "Changed the block at %s, %s, %s", pos.getX(), pos.getY(), pos.getZ()), true);
        return 1;
    }

    /** Puts the state there as the mode says (keep: only into air; destroy: breaks the old one first); false when nothing changed. */
    private static boolean place(ServerLevel level, BlockPos pos, BlockState state, String mode, Predicate<BlockState> filter) {
        BlockState old = level.m_8055_(pos);
        if (filter != null && !filter.test(old) || mode.equals("keep") && !old.m_60795_() || old == state) return false;
        if (mode.equals("destroy")) level.m_46961_(pos, true);
        // Only flag 2 is passed and blockUpdated is never called afterwards, so neighbours are not
        // told of the change as they are after vanilla's setblock and fill.
        return level.m_7731_(pos, state, 2);
    }

    @SuppressWarnings("unchecked")
    private static int fill(CommandContext<CommandSourceStack> c, String mode, Predicate<?> filter) throws CommandSyntaxException {
        ServerLevel level = c.getSource().m_81372_();
        BlockPos a = c.getArgument("from", Arguments.Coordinates.class).block(c.getSource());
        BlockPos b = c.getArgument("to", Arguments.Coordinates.class).block(c.getSource());
        int x0 = Math.min(a.getX(), b.getX()), y0 = Math.min(a.getY(), b.getY()), z0 = Math.min(a.getZ(), b.getZ());
        int x1 = Math.max(a.getX(), b.getX()), y1 = Math.max(a.getY(), b.getY()), z1 = Math.max(a.getZ(), b.getZ());
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        if (volume > FILL_LIMIT)
            throw new SimpleCommandExceptionType(msg("commands.fill.toobig", "Too many blocks in the specified area (maximum %s, specified %s)", FILL_LIMIT, volume)).create();
        BlockState state = c.getArgument("block", Arguments.BlockInput.class).state();
        BlockState air = net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        int n = 0;
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) {
                    boolean edge = x == x0 || x == x1 || y == y0 || y == y1 || z == z0 || z == z1;
                    if (mode.equals("outline") && !edge) continue;
                    BlockState put = mode.equals("hollow") && !edge ? air : state;
                    if (place(level, new BlockPos(x, y, z), put, mode, (Predicate<BlockState>) filter)) n++;
                }
        if (n == 0) throw FILL_FAILED.create();
        int filled = n;
        c.getSource().m_288197_(() -> msg("commands.fill.success", "Successfully filled %s block(s)", filled), true);
        return n;
    }

    // ---- summon ----
    private static int summon(CommandContext<CommandSourceStack> c, Vec3 at, CompoundTag nbt) throws CommandSyntaxException {
        ResourceLocation id = c.getArgument("entity", ResourceLocation.class);
        Arguments.lookup(ForgeRegistries.ENTITY_TYPES, id);
        ServerLevel level = c.getSource().m_81372_();
        CompoundTag tag = nbt == null ? new CompoundTag() : nbt.m_6426_();
        tag.m_128359_("id", id.toString());
        List<Entity> made = new ArrayList<>();
        // The entity never gets finalizeSpawn, even when no NBT was given, whereas vanilla uses it
        // to randomize a plainly summoned mob. Vanilla's rejection of positions outside spawnable
        // bounds is also not checked here.
        Entity entity = EntityType.m_20645_(tag, level, e -> {
            e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, e.m_146908_(), e.m_146909_());
            made.add(e);
            return e;
        });
        if (entity == null) throw SUMMON_FAILED.create();
        for (Entity e : made) level.m_7967_(e);
        c.getSource().m_288197_(() -> msg("commands.summon.success", "Summoned new %s", name(entity)), true);
        return 1;
    }

    // ---- teleport ----
    private static LiteralArgumentBuilder<CommandSourceStack> teleport(String name) {
        return lit(name)
                .then(arg("location", Arguments.coordinates()).executes(c ->
                        teleport(c.getSource(), List.of(c.getSource().m_81374_()), c.getSource().m_81372_(), pos(c, "location", true), null)))
                .then(arg("destination", EntityArgument.m_91449_()).executes(c ->
                        toEntity(c, List.of(c.getSource().m_81374_()))))
                .then(arg("targets", EntityArgument.m_91460_())
                        .then(arg("location", Arguments.coordinates()).executes(c ->
                                teleport(c.getSource(), EntityArgument.m_91461_(c, "targets"), c.getSource().m_81372_(), pos(c, "location", true), null)))
                        .then(arg("destination", EntityArgument.m_91449_()).executes(c -> toEntity(c, EntityArgument.m_91461_(c, "targets")))));
    }

    private static int toEntity(CommandContext<CommandSourceStack> c, Collection<? extends Entity> targets) throws CommandSyntaxException {
        Entity to = EntityArgument.m_91452_(c, "destination");
        return teleport(c.getSource(), targets, (ServerLevel) to.m_9236_(), to.m_20182_(), to);
    }

    private static int teleport(CommandSourceStack source, Collection<? extends Entity> targets, ServerLevel level, Vec3 p, Entity to) {
        for (Entity e : targets) {
            if (e instanceof ServerPlayer player) {
                player.m_8999_(level, p.f_82479_, p.f_82480_, p.f_82481_, player.m_146908_(), player.m_146909_());
            } else if (e.m_9236_() == level) {
                e.m_7678_(p.f_82479_, p.f_82480_, p.f_82481_, e.m_146908_(), e.m_146909_());
            } else {
                e.changeDimension(level, new net.minecraftforge.common.util.ITeleporter() {
                    @Override public net.minecraft.world.level.portal.PortalInfo getPortalInfo(Entity entity, ServerLevel dest,
                            java.util.function.Function<ServerLevel, net.minecraft.world.level.portal.PortalInfo> fallback) {
                        return new net.minecraft.world.level.portal.PortalInfo(p, Vec3.f_82478_, entity.m_146908_(), entity.m_146909_());
                    }
                });
            }
            e.m_183634_();
        }
        boolean one = targets.size() == 1;
        Object who = one ? name(targets.iterator().next()) : targets.size();
        String many = one ? "" : " entities", kind = one ? "single" : "multiple";
        if (to != null) {
            source.m_288197_(() -> msg("commands.teleport.success.entity." + kind, "Teleported %s" + many + " to %s", who, name(to)), true);
        } else {
            String x = String.format(Locale.ROOT, "%f", p.f_82479_), y = String.format(Locale.ROOT, "%f", p.f_82480_), z = String.format(Locale.ROOT, "%f", p.f_82481_);
            source.m_288197_(() -> msg("commands.teleport.success.location." + kind, "Teleported %s" + many + " to %s, %s, %s", who, x, y, z), true);
        }
        return targets.size();
    }

    // ---- time and weather ----
    private static int setTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.m_81377_().m_129785_()) level.m_8615_(time);
        source.m_288197_(() -> msg("commands.time.set", "Set the time to %s", time), true);
        return (int) (source.m_81372_().m_46468_() % 24000L);
    }

    /** Weather in the overworld for the duration (ticks), or for vanilla's random span when -1. */
    private static int weather(CommandSourceStack source, String kind, int duration) {
        ServerLevel level = source.m_81377_().m_129783_();
        net.minecraft.util.RandomSource r = level.m_213780_();
        int d = duration >= 0 ? duration : switch (kind) {
            case "clear" -> 12000 + r.m_188503_(168001);
            case "rain" -> 12000 + r.m_188503_(12001);
            default -> 3600 + r.m_188503_(12001);
        };
        if (kind.equals("clear")) level.m_8606_(d, 0, false, false);
        else level.m_8606_(0, d, true, kind.equals("thunder"));
        String english = kind.equals("thunder") ? "rain & thunder" : kind;
        source.m_288197_(() -> msg("commands.weather.set." + kind, "Set the weather to " + english), true);
        return d;
    }
}
