// Stand-in for Minecraft 1.20.1: the vanilla commands a server has (permission level 2), registered before
// RegisterCommandsEvent; here effect, enchant, give, kill, experience add (xp) and gamerule, the rest in WorldCommands and TextCommands.
package net.minecraft.server.commands;

import static net.minecraft.server.commands.Arguments.msg;
import static net.minecraft.server.commands.Arguments.name;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.*;
import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.*;

import java.util.*;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.*;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.registries.ForgeRegistries;

public final class VanillaCommands {
    private static final SimpleCommandExceptionType GIVE_FAILED = Arguments.fail("commands.effect.give.failed",
            "Unable to apply this effect (target is either immune to effects, or has something stronger)");
    private static final SimpleCommandExceptionType CLEAR_ALL_FAILED = Arguments.fail("commands.effect.clear.everything.failed", "Target has no effects to remove");
    private static final SimpleCommandExceptionType CLEAR_FAILED = Arguments.fail("commands.effect.clear.specific.failed", "Target doesn't have the requested effect");
    private static final SimpleCommandExceptionType ENCHANT_FAILED = Arguments.fail("commands.enchant.failed", "Nothing changed. Targets either have no item in their hands or the enchantment could not be applied");
    private static final DynamicCommandExceptionType NO_ITEM = new DynamicCommandExceptionType(n -> msg("commands.enchant.failed.itemless", "%s is not holding any item", n));
    private static final DynamicCommandExceptionType INCOMPATIBLE = new DynamicCommandExceptionType(n -> msg("commands.enchant.failed.incompatible", "%s cannot support that enchantment", n));

    private VanillaCommands() {}

    /** Adds every vanilla command of the stand-in to the dispatcher. */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(lit("effect")
                .then(lit("clear")
                        .executes(c -> clear(c.getSource(), List.of(c.getSource().m_81374_()), null))
                        .then(arg("targets", EntityArgument.m_91460_())
                                .executes(c -> clear(c.getSource(), EntityArgument.m_91461_(c, "targets"), null))
                                .then(arg("effect", Arguments.id()).executes(c -> clear(c.getSource(), EntityArgument.m_91461_(c, "targets"),
                                        Arguments.lookup(ForgeRegistries.MOB_EFFECTS, c.getArgument("effect", ResourceLocation.class)))))))
                .then(lit("give").then(arg("targets", EntityArgument.m_91460_()).then(arg("effect", Arguments.id()).executes(c -> give(c, null, 0, false))
                        .then(amplified(arg("seconds", IntegerArgumentType.integer(1, 1000000)), "seconds"))
                        .then(amplified(lit("infinite"), "infinite"))))));
        d.register(lit("enchant").then(arg("targets", EntityArgument.m_91460_()).then(arg("enchantment", Arguments.id())
                .executes(c -> enchant(c, 1))
                .then(arg("level", IntegerArgumentType.integer(0, Integer.MAX_VALUE)).executes(c -> enchant(c, c.getArgument("level", Integer.class)))))));
        d.register(lit("give").then(arg("targets", EntityArgument.m_91470_()).then(arg("item", Arguments.item())
                .executes(c -> give(c, 1))
                .then(arg("count", IntegerArgumentType.integer(1, Integer.MAX_VALUE)).executes(c -> give(c, c.getArgument("count", Integer.class)))))));
        d.register(lit("kill")
                .executes(c -> kill(c.getSource(), List.of(c.getSource().m_81374_())))
                .then(arg("targets", EntityArgument.m_91460_()).executes(c -> kill(c.getSource(), EntityArgument.m_91461_(c, "targets")))));
        for (String name : List.of("experience", "xp")) d.register(experience(name));
        d.register(gamerule());
        WorldCommands.register(d);
        TextCommands.register(d);
    }

    static LiteralArgumentBuilder<CommandSourceStack> lit(String name) {
        return Commands.m_82127_(name).requires(s -> s.m_6761_(2));
    }

    static <T> RequiredArgumentBuilder<CommandSourceStack, T> arg(String name, ArgumentType<T> type) { return Commands.m_82129_(name, type); }

    /** "Did x to Name" for one target, "Did x to N targets" for more: the key gets .single or .multiple. */
    static void tell(CommandSourceStack source, Collection<? extends Entity> targets, String key, String english, String plural, Object... first) {
        Object[] args = java.util.Arrays.copyOf(first, first.length + 1);
        boolean one = targets.size() == 1;
        args[first.length] = one ? name(targets.iterator().next()) : targets.size();
        Component message = msg(key + (one ? ".single" : ".multiple"), english.replace("%T", one ? "%s" : "%s " + plural), args);
        source.m_288197_(() -> message, true);
    }

    // ---- effect ----
    /** The amplifier and hideParticles branches under a duration node (seconds or infinite; null: the default duration). */
    private static <B extends com.mojang.brigadier.builder.ArgumentBuilder<CommandSourceStack, B>> B amplified(B node, String duration) {
        return node.executes(c -> give(c, duration, 0, false))
                .then(arg("amplifier", IntegerArgumentType.integer(0, 255)).executes(c -> give(c, duration, c.getArgument("amplifier", Integer.class), false))
                        .then(arg("hideParticles", BoolArgumentType.bool()).executes(c -> give(c, duration,
                                c.getArgument("amplifier", Integer.class), c.getArgument("hideParticles", Boolean.class)))));
    }

    private static int give(CommandContext<CommandSourceStack> c, String duration, int amplifier, boolean hide) throws CommandSyntaxException {
        MobEffect effect = Arguments.lookup(ForgeRegistries.MOB_EFFECTS, c.getArgument("effect", ResourceLocation.class));
        Collection<? extends Entity> targets = EntityArgument.m_91461_(c, "targets");
        int ticks = duration == null ? (effect.m_8093_() ? 1 : 600)
                : duration.equals("infinite") ? MobEffectInstance.INFINITE_DURATION
                : c.getArgument("seconds", Integer.class) * (effect.m_8093_() ? 1 : 20);
        int n = 0;
        for (Entity e : targets)
            if (e instanceof LivingEntity l && l.m_147207_(new MobEffectInstance(effect, ticks, amplifier, false, !hide), c.getSource().m_81373_())) n++;
        if (n == 0) throw GIVE_FAILED.create();
        tell(c.getSource(), targets, "commands.effect.give.success", "Applied effect %s to %T", "targets", name(effect.m_19482_()));
        return n;
    }

    private static int clear(CommandSourceStack source, Collection<? extends Entity> targets, MobEffect effect) throws CommandSyntaxException {
        int n = 0;
        for (Entity e : targets)
            if (e instanceof LivingEntity l && (effect == null ? l.m_21219_() : l.m_21195_(effect))) n++;
        if (n == 0) throw (effect == null ? CLEAR_ALL_FAILED : CLEAR_FAILED).create();
        if (effect == null) tell(source, targets, "commands.effect.clear.everything.success", "Removed every effect from %T", "targets");
        else tell(source, targets, "commands.effect.clear.specific.success", "Removed effect %s from %T", "targets", name(effect.m_19482_()));
        return n;
    }

    // ---- enchant ----
    private static int enchant(CommandContext<CommandSourceStack> c, int level) throws CommandSyntaxException {
        Enchantment enchantment = Arguments.lookup(ForgeRegistries.ENCHANTMENTS, c.getArgument("enchantment", ResourceLocation.class));
        if (level > enchantment.m_6586_())
            throw new SimpleCommandExceptionType(msg("commands.enchant.failed.level", "%s is higher than the maximum level of %s supported by that enchantment",
                    level, enchantment.m_6586_())).create();
        Collection<? extends Entity> targets = EntityArgument.m_91461_(c, "targets");
        int n = 0;
        for (Entity e : targets) {
            if (!(e instanceof LivingEntity l)) continue;
            ItemStack stack = l.m_21205_();
            if (stack.m_41619_()) {
                if (targets.size() == 1) throw NO_ITEM.create(name(e));
                continue;
            }
            boolean fits = enchantment.m_6081_(stack);
            // An enchantment the item already has counts as fitting here, so it can be applied
            // again at a new level, unlike vanilla, whose compatibility check treats it as
            // conflicting with itself and fails.
            for (Map.Entry<Enchantment, Integer> has : EnchantmentHelper.m_44831_(stack).entrySet())
                fits &= has.getKey() == enchantment || has.getKey().m_44695_(enchantment);
            if (!fits) {
                if (targets.size() == 1) throw INCOMPATIBLE.create(name(stack.m_41786_()));
                continue;
            }
            stack.m_41663_(enchantment, level);
            n++;
        }
        if (n == 0) throw ENCHANT_FAILED.create();
        Component full = name(enchantment.m_44700_(level));
        tell(c.getSource(), targets, "commands.enchant.success", targets.size() == 1 ? "Applied enchantment %s to %s's item" : "Applied enchantment %s to %T", "entities", full);
        return n;
    }

    // ---- give ----
    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        Arguments.ItemInput input = c.getArgument("item", Arguments.ItemInput.class);
        int max = input.item().m_41459_() * 100;
        ItemStack shown = input.create(1);
        if (count > max) throw new SimpleCommandExceptionType(msg("commands.give.failed.toomanyitems", "Can't give more than %s of %s", max, displayName(shown))).create();
        Collection<ServerPlayer> players = EntityArgument.m_91477_(c, "targets");
        for (ServerPlayer player : players) {
            for (int left = count; left > 0; ) {
                ItemStack stack = input.create(Math.min(input.item().m_41459_(), left));
                left -= stack.m_41613_();
                if (!player.m_150109_().m_36054_(stack) || !stack.m_41619_()) player.m_36176_(stack, false);
            }
        }
        tell(c.getSource(), players, "commands.give.success", "Gave %s %s to %T", "players", count, displayName(shown));
        return players.size();
    }

    /** The [Name] form of an item. */
    static Component displayName(ItemStack stack) {
        return Component.m_237113_("[").m_7220_(name(stack.m_41786_())).m_130946_("]");
    }

    // ---- kill ----
    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity e : targets) {
            if (e instanceof LivingEntity l) l.m_6469_(l.m_269291_().m_287172_(), Float.MAX_VALUE);
            else e.m_142687_(Entity.RemovalReason.KILLED);
        }
        tell(source, targets, "commands.kill.success", "Killed %T", "entities");
        return targets.size();
    }

    // ---- gamerule ----
    /** One literal per registered rule (the mods' included): alone it tells the value, with a value it sets it. */
    private static LiteralArgumentBuilder<CommandSourceStack> gamerule() {
        LiteralArgumentBuilder<CommandSourceStack> root = lit("gamerule");
        // Every rule gets a true/false value here, integer rules included, and setting a rule that
        // isn't boolean changes nothing yet is still reported as set, unlike vanilla, which gives
        // each rule a value argument of its own type.
        for (GameRules.Key<?> key : GameRules.keys())
            root.then(lit(key.m_46328_()).executes(c -> rule(c.getSource(), key, null))
                    .then(arg("value", BoolArgumentType.bool()).executes(c -> rule(c.getSource(), key, c.getArgument("value", Boolean.class)))));
        return root;
    }

    private static int rule(CommandSourceStack source, GameRules.Key<?> key, Boolean set) {
        GameRules.Value<?> value = source.m_81377_().m_129900_().m_46170_(key);
        if (set != null && value instanceof GameRules.BooleanValue b) b.m_46246_(set, source.m_81377_());
        String shown = value.m_5831_();
        if (set == null) source.m_288197_(() -> msg("commands.gamerule.query", "Gamerule %s is currently set to: %s", key.m_46328_(), shown), false);
        else source.m_288197_(() -> msg("commands.gamerule.set", "Gamerule %s is now set to: %s", key.m_46328_(), shown), true);
        // Integer rules always return 0 here, unlike vanilla, where they return their value; a
        // boolean rule returns 1 when true.
        return value instanceof GameRules.BooleanValue b && b.m_46223_() ? 1 : 0;
    }

    // ---- experience ----
    private static LiteralArgumentBuilder<CommandSourceStack> experience(String name) {
        var amount = arg("amount", IntegerArgumentType.integer(Integer.MIN_VALUE, Integer.MAX_VALUE)).executes(c -> xp(c, false));
        for (String unit : List.of("points", "levels")) amount.then(lit(unit).executes(c -> xp(c, unit.equals("levels"))));
        // Only add exists here, while vanilla experience also has set and query.
        return lit(name).then(lit("add").then(arg("targets", EntityArgument.m_91470_()).then(amount)));
    }

    private static int xp(CommandContext<CommandSourceStack> c, boolean levels) throws CommandSyntaxException {
        int amount = c.getArgument("amount", Integer.class);
        Collection<ServerPlayer> players = EntityArgument.m_91477_(c, "targets");
        for (ServerPlayer p : players) if (levels) p.m_6749_(amount); else p.m_6756_(amount);
        String unit = levels ? "levels" : "points";
        tell(c.getSource(), players, "commands.experience.add." + unit + ".success", "Gave %s experience " + unit + " to %T", "players", amount);
        return players.size();
    }
}
