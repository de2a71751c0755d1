/*
 * Keeps a granted wish or miracle as a compound in the player's persistent data, with the game
 * tick it lapses, and spends it in one of three ways picked from the wish book. Restore and copy
 * act at once. A free wish cleans the text and sends it, with gathered context, to the current
 * model, then parses the plan, runs it past the command guard and asks the model for a second look
 * at the normalised commands. The outcome comes back to the server thread in finish, which
 * rechecks the hold and the guard, charges levels, stamps a cooldown and runs the commands. BUSY
 * marks players whose request is still out.
 */
package co.elberio.PathCraft.wish;

import co.elberio.PathCraft.PathCraft;
import co.elberio.PathCraft.config.PathCraftWishConfig;
import co.elberio.PathCraft.death.DeathsToll;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.network.OpenWishPacket;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.WishChoicePacket;
import co.elberio.PathCraft.party.Parties;
import co.elberio.PathCraft.spell.ItemCasting;
import co.elberio.PathCraft.spell.SpellEffects;
import co.elberio.PathCraft.spell.SpellService;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Casting Wish, and the wish a miracle leaves behind.
 *
 * The model is asked on a background thread, so nothing freezes while it
 * works; everything that touches the world comes back to the server thread
 * first. Commands are checked by the command guard before they run.
 */
public final class WishService {

    /**
     * Picks the spell list in WishSpells and is saved in the hold as "wish" or "miracle".
     */
    public enum Kind { WISH, MIRACLE }

    private static final String KEY = "pathcraft_wish";
    /**
     * Stores the game tick before which another free wish is turned away; only stamp writes it.
     */
    private static final String READY = "pathcraft_wish_ready";
    /** How long a granted wish can wait to be spoken, in ticks. */
    public static final long HOLD_TICKS = 24_000L;
    /**
     * MAX_TEXT caps everything that passes through clean, narration included, so the narration cap
     * below only bites on text already under 300 characters.
     */
    private static final int MAX_TEXT = 300;
    private static final int MAX_NARRATION = 240;

    /**
     * until is an absolute game tick, not a duration.
     */
    public record Pending(Kind kind, int casterLevel, long until) {}

    /**
     * Not final; free copies it into a local, so the second look always goes to the same model as
     * the first even if setModel runs in between.
     */
    private static WishModel model = new PollinationsModel();
    /**
     * A player is added just before a free wish is sent and removed as the first step of finish,
     * whatever the outcome.
     */
    private static final Set<UUID> BUSY = new HashSet<>();

    /** Swaps the model; null puts the default back. */
    public static void setModel(WishModel other) {
        model = other == null ? new PollinationsModel() : other;
    }

    // --- the hold ---------------------------------------------------------

    public static Optional<Pending> pending(ServerPlayer player) {
        // Expiry is checked only when read: a lapsed entry is removed here, so callers see empty
        // both for no wish and for a lapsed one.
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(KEY)) return Optional.empty();
        CompoundTag tag = data.m_128469_(KEY);
        long until = tag.m_128454_("until");
        // A hold ends on its until tick itself; granted at tick 1000, it lapses at tick 25000.
        if (until <= player.m_284548_().m_46467_()) {
            // The wish has expired.
            data.m_128473_(KEY);
            return Optional.empty();
        }
        // Any stored kind other than "miracle", a missing one included, reads as WISH.
        Kind kind = "miracle".equals(tag.m_128461_("kind")) ? Kind.MIRACLE : Kind.WISH;
        return Optional.of(new Pending(kind, tag.m_128451_("level"), until));
    }

    /**
     * Overwrites any hold already there, so casting again resets the kind, the level and the full
     * window.
     */
    public static void grant(ServerPlayer player, Kind kind, int casterLevel) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("kind", kind == Kind.WISH ? "wish" : "miracle");
        tag.m_128405_("level", casterLevel);
        // until = now + 24000; at 20 ticks a second that is 20 minutes, e.g. tick 1000 gives
        // 25000.
        tag.m_128356_("until", player.m_284548_().m_46467_() + HOLD_TICKS);
        player.getPersistentData().m_128365_(KEY, tag);
    }

    public static void clear(ServerPlayer player) {
        player.getPersistentData().m_128473_(KEY);
    }

    // --- casting ----------------------------------------------------------

    /** Grant the wish and open the wish book; the caster chooses from there. */
    public static boolean cast(ServerPlayer caster, Kind kind, int casterLevel) {
        // The hold is stored before open, so the book always finds it; the result is always true.
        grant(caster, kind, casterLevel);
        open(caster);
        return true;
    }

    /** Put the book in the caster's hands. */
    public static void open(ServerPlayer player) {
        Optional<Pending> held = pending(player);
        if (held.isEmpty()) {
            tell(player, "no_wish");
            return;
        }
        // Ticks left over 20, rounded down but never below 1: 30 ticks left shows 1 second, 24000
        // shows 1200.
        long left = Math.max(1, (held.get().until() - player.m_284548_().m_46467_()) / 20);
        PathCraftNetwork.sendOpenWish(player, new OpenWishPacket(
                held.get().kind() == Kind.MIRACLE,
                freeWishesOpen(),
                PathCraftWishConfig.COST_LEVELS.get(),
                (int) Math.min(Integer.MAX_VALUE, left)));
    }

    /** The caster picked from the book: RESTORE restores, COPY copies a spell, WORDS is a free wish. */
    public static void choose(ServerPlayer player, int choice, String argument) {
        switch (choice) {
            case WishChoicePacket.RESTORE -> restore(player);
            // A null argument becomes "" for the spell lookup; free needs no such guard because
            // clean turns null into "".
            case WishChoicePacket.COPY -> copy(player, argument == null ? "" : argument);
            case WishChoicePacket.WORDS -> free(player, argument);
            default -> { /* unknown choice; nothing to do */ }
        }
    }

    /**
     * Heal the caster and every ally within 8 blocks, lift every harmful
     * effect, and use up the wish.
     */
    public static void restore(ServerPlayer player) {
        if (pending(player).isEmpty()) {
            tell(player, "no_wish");
            return;
        }
        // The caster first, then every other entity near the caster's bounding box grown by 8 that
        // Parties.isAlly accepts.
        List<LivingEntity> who = new java.util.ArrayList<>();
        who.add(player);
        player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(8.0),
                e -> e != player && Parties.isAlly(player, e)).forEach(who::add);
        for (LivingEntity one : who) {
            // Health is set straight to the entity's maximum.
            one.m_21153_(one.m_21233_());
            // Copy first: removeEffect can mutate the collection mid-iteration.
            for (MobEffectInstance active : new java.util.ArrayList<>(one.m_21220_())) {
                if (active.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                    one.m_21195_(active.m_19544_());
                }
            }
            // Put out any fire.
            one.m_20095_();
            // Players also get their food and saturation back.
            if (one instanceof ServerPlayer other) {
                // Food level and saturation both go to 20.
                other.m_36324_().m_38705_(20);
                other.m_36324_().m_38717_(20.0F);
                DeathsToll.clear(other);
            }
        }
        // The wish is used only after everyone is treated; the message counts the caster, so a
        // lone restore reports 1.
        clear(player);
        player.m_284548_().m_8767_(ParticleTypes.f_123748_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 40, 1.0, 1.0, 1.0, 0.1);
        player.m_213846_(Component.m_237110_("pathcraft.wish.restored", who.size())
                .m_130940_(ChatFormatting.GOLD));
    }

    /**
     * Use the wish to cast a named spell. The spell has to be copyable for
     * the wish's class.
     */
    public static void copy(ServerPlayer player, String spellId) {
        // Checks run as hold, copyable, precheck, invoke; only a successful invoke spends the
        // wish, so any earlier stop leaves it to try again.
        Optional<Pending> held = pending(player);
        if (held.isEmpty()) { tell(player, "no_wish"); return; }
        SpellDef spell = SpellService.spell(spellId);
        if (spell == null || !WishSpells.copyable(held.get().kind(), spell)) {
            tell(player, "not_copyable");
            return;
        }
        // A present hint means the spell cannot be cast right now; it is shown in grey and the
        // wish is kept.
        Optional<Component> hint = SpellEffects.precheck(player, spell, held.get().casterLevel());
        if (hint.isPresent()) {
            player.m_213846_(hint.get().m_6881_().m_130940_(ChatFormatting.GRAY));
            return;
        }
        if (ItemCasting.invoke(player, spellId, held.get().casterLevel())) {
            clear(player);
        } else {
            tell(player, "nothing_happened");
        }
    }

    /**
     * True while the player's free wish is waiting on the model.
     */
    public static boolean weighing(ServerPlayer player) {
        return BUSY.contains(player.m_20148_());
    }

    // --- free wishes ------------------------------------------------------

    /** Free wishes need turning on *and* a place for requests to go. */
    public static boolean freeWishesOpen() {
        // Both the switch and a non-blank endpoint are needed; either one off closes free wishes.
        return PathCraftWishConfig.ENABLED.get()
                && !PathCraftWishConfig.ENDPOINT.get().isBlank();
    }

    public static CommandGuard.Limits limits() {
        // Built fresh from config on every call, so config changes apply to the next check.
        // Blocked names are lowercased and lose one leading slash, e.g. "/Op" becomes "op".
        Set<String> extra = new HashSet<>();
        for (String s : PathCraftWishConfig.EXTRA_BLOCKED.get()) {
            extra.add(s.toLowerCase(Locale.ROOT).replaceFirst("^/", ""));
        }
        return new CommandGuard.Limits(
                PathCraftWishConfig.MAX_COMMANDS.get(),
                PathCraftWishConfig.MAX_COMMAND_LENGTH.get(),
                PathCraftWishConfig.MAX_NESTING.get(),
                PathCraftWishConfig.MAX_BLOCKS.get(),
                PathCraftWishConfig.MAX_RANGE.get(),
                PathCraftWishConfig.MAX_EFFECT_SECONDS.get(),
                PathCraftWishConfig.MAX_GIVE.get(),
                PathCraftWishConfig.MAX_PARTICLES.get(),
                PathCraftWishConfig.REPEATED_PLACING.get(),
                PathCraftWishConfig.OTHER_PLAYERS.get(),
                extra);
    }

    static CommandGuard.Who who(ServerPlayer player) {
        // The other online players' names, lowercased, with the caster's position and UUID string,
        // as the guard needs them.
        Set<String> others = new HashSet<>();
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
            if (other != player) others.add(other.m_36316_().getName().toLowerCase(Locale.ROOT));
        }
        return new CommandGuard.Who(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_20148_().toString(), others);
    }

    private static String clean(String raw) {
        if (raw == null) return "";
        // Control characters and § become spaces, runs of whitespace collapse to one, then the
        // ends are trimmed: "  a\n\nb  " becomes "a b". The result is then cut to 300 characters.
        String text = raw.replaceAll("[\\p{Cntrl}§]", " ").replaceAll("\\s+", " ").trim();
        return text.length() > MAX_TEXT ? text.substring(0, MAX_TEXT) : text;
    }

    public static void free(ServerPlayer player, String raw) {
        MinecraftServer server = player.f_8924_;
        Optional<Pending> held = pending(player);
        // Cheap local checks run in order (hold, switch, text, busy, cooldown, cost) before
        // anything is sent; each failure only sends a message and spends nothing.
        if (held.isEmpty()) {
            tell(player, "no_wish");
            return;
        }
        if (!freeWishesOpen()) {
            tell(player, "free_off");
            return;
        }
        String text = clean(raw);
        if (text.isEmpty()) {
            tell(player, "empty");
            return;
        }
        if (BUSY.contains(player.m_20148_())) {
            tell(player, "busy");
            return;
        }
        long now = player.m_284548_().m_46467_();
        // A player never stamped reads 0 here, so there is no wait. The wait is shown rounded up:
        // 21 ticks left shows 2 seconds.
        long ready = player.getPersistentData().m_128454_(READY);
        if (ready > now) {
            player.m_213846_(Component.m_237110_("pathcraft.wish.wait", (ready - now + 19) / 20)
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }
        int cost = PathCraftWishConfig.COST_LEVELS.get();
        // Levels are checked now so a player who cannot pay sends nothing, and again in finish
        // because levels can change while the model works.
        if (!player.m_7500_() && player.f_36078_ < cost) {
            player.m_213846_(Component.m_237110_("pathcraft.wish.cost", cost)
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }
        Pending wish = held.get();
        // Limits and who are captured once here and used by the first guard check; finish builds
        // them again for its recheck.
        CommandGuard.Limits limits = limits();
        CommandGuard.Who who = who(player);
        JsonObject context = WishContext.gather(player, wish.kind(), wish.casterLevel());
        WishModel asked = model;
        // Marked busy only after every early return, so no path above leaves the player stuck as
        // busy.
        BUSY.add(player.m_20148_());
        tell(player, "considering");

        // First ask, at 0.6, with the interpret prompt built from the kind and the limits. A
        // failure is thrown as a CompletionException carrying the WishFailure, which finish
        // unwraps.
        CompletableFuture<WishJson.Plan> flow = asked
                .complete(WishPrompts.interpret(wish.kind(), limits), WishPrompts.wishMessage(text, context), 0.6)
                .thenCompose(answer -> {
                    WishJson.Plan plan;
                    try {
                        plan = WishJson.plan(answer);
                    } catch (WishFailure e) {
                        PathCraft.LOGGER.warn("WISH: the model's answer could not be used ({}): {}",
                                e.getMessage(), answer.length() > 800 ? answer.substring(0, 800) + "..." : answer);
                        throw new CompletionException(e);
                    }
                    // A guard rejection is a refusal (true), so it uses up the wish.
                    CommandGuard.Verdict verdict = CommandGuard.check(plan.commands(), who, limits);
                    if (!verdict.ok()) throw new CompletionException(new WishFailure(true, verdict.reason()));
                    // Normalise once, so the second look, the log, and whatever
                    // we run are all looking at the same words.
                    List<String> commands = new java.util.ArrayList<>();
                    plan.commands().forEach(c -> commands.add(CommandGuard.normalise(c)));
                    // Second ask at 0.0 over the normalised commands; the plan returned carries
                    // these normalised commands, not the model's originals.
                    return asked.complete(WishPrompts.review(),
                            WishPrompts.reviewMessage(commands), 0.0)
                            .thenApply(second -> {
                                try {
                                    WishJson.Review review;
                                    try { review = WishJson.review(second); }
                                    catch (WishFailure e) {
                                        PathCraft.LOGGER.warn("WISH: the second look could not be used ({}): {}",
                                                e.getMessage(), second.length() > 800 ? second.substring(0, 800) + "..." : second);
                                        throw e;
                                    }
                                    // An unsafe verdict is a refusal too.
                                    if (!review.safe()) {
                                        throw new WishFailure(true,
                                                "the second look says it could harm the server: " + review.reason());
                                    }
                                } catch (WishFailure e) {
                                    throw new CompletionException(e);
                                }
                                return new WishJson.Plan(plan.narration(), commands);
                            });
                });

        // whenComplete may run off the server thread, so finish is always queued with
        // server.execute.
        flow.whenComplete((plan, error) -> server.execute(() -> finish(player, wish, text, plan, error)));
    }

    private static void finish(ServerPlayer player, Pending wish, String text,
                               WishJson.Plan plan, Throwable error) {
        MinecraftServer server = player.f_8924_;
        // Cleared before any return below, so every outcome frees the player.
        BUSY.remove(player.m_20148_());
        // A caster who is removed or not alive gets nothing: no charge, no cooldown, and the hold
        // is left as it is.
        if (player.m_213877_() || !player.m_6084_()) {
            PathCraft.LOGGER.info("WISH: the caster is gone, nothing is done");
            return;
        }
        String name = player.m_36316_().getName();

        WishFailure failure = null;
        if (error != null) {
            // Unwrap one CompletionException. Any other error becomes a non-refusal "something
            // went wrong", so the wish stands.
            Throwable cause = (error instanceof CompletionException && error.getCause() != null)
                    ? error.getCause() : error;
            if (!(cause instanceof WishFailure)) {
                PathCraft.LOGGER.warn("WISH: something went wrong for {}", name, cause);
            }
            failure = cause instanceof WishFailure f ? f : new WishFailure(false, "something went wrong");
        } else {
            // The wish may have expired or been used while the model was asked.
            if (pending(player).isEmpty()) return;
            // The world moved while we were deciding. Check again, now.
            CommandGuard.Verdict again = CommandGuard.check(plan.commands(), who(player), limits());
            if (!again.ok()) failure = new WishFailure(true, again.reason());
        }

        if (failure != null) {
            // Only a refusal clears the hold and stamps the cooldown; any other failure leaves
            // both untouched.
            if (failure.refused()) {
                // A refusal uses up the wish; the player is not told why.
                PathCraft.LOGGER.warn("WISH refused for {}: {} (the wish was \"{}\")", name, failure.getMessage(), text);
                clear(player);
                stamp(player);
                player.m_213846_(Component.m_237115_("pathcraft.wish.refused").m_130940_(ChatFormatting.RED));
            } else {
                // Not a no. The wish stands; you can ask again.
                PathCraft.LOGGER.warn("WISH did not come for {}: {}", name, failure.getMessage());
                player.m_213846_(Component.m_237110_("pathcraft.wish.unreachable", failure.getMessage())
                        .m_130940_(ChatFormatting.GRAY));
            }
            return;
        }

        // Levels may have dropped since free checked; if so, the plan is dropped and the wish
        // stays.
        int cost = PathCraftWishConfig.COST_LEVELS.get();
        if (!player.m_7500_() && player.f_36078_ < cost) {
            player.m_213846_(Component.m_237110_("pathcraft.wish.cost", cost)
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }
        // Cost, clear and cooldown all happen before any command runs, so commands that fail later
        // are not refunded.
        if (!player.m_7500_()) player.m_6749_(-cost);
        clear(player);
        stamp(player);

        PathCraft.LOGGER.info("WISH granted to {}: \"{}\" -> {}",
                name, text, plan.commands());
        // Cleaned first (up to 300), then cut to 240 for the chat line.
        String narration = clean(plan.narration());
        if (!narration.isEmpty()) {
            player.m_213846_(Component.m_237113_(
                            narration.length() > MAX_NARRATION ? narration.substring(0, MAX_NARRATION) : narration)
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC));
        }
        run(player, plan.commands());
    }

    private static void stamp(ServerPlayer player) {
        // ready = now + cooldown seconds × 20; a 60-second cooldown from tick 5000 gives 6200.
        player.getPersistentData().m_128356_(READY,
                player.m_284548_().m_46467_() + PathCraftWishConfig.COOLDOWN_SECONDS.get() * 20L);
    }

    /** Run already-checked commands, as the caster. Failures are logged, never thrown. */
    static void run(ServerPlayer player, java.util.List<String> commands) {
        MinecraftServer server = player.f_8924_;
        // Commands run with permission level 2.
        CommandSourceStack source = player.m_20203_().m_81325_(2);
        for (String command : commands) {
            try {
                // Normalised again at run time; each command is caught on its own, so one failure
                // does not stop the rest.
                server.m_129892_().m_230957_(source, CommandGuard.normalise(command));
            } catch (RuntimeException e) {
                PathCraft.LOGGER.warn("WISH: a command failed: {} ({})", command, e.toString());
            }
        }
    }

    private static void tell(ServerPlayer player, String key) {
        // Keys are built under "pathcraft.wish.", e.g. "busy" becomes "pathcraft.wish.busy".
        player.m_213846_(Component.m_237115_("pathcraft.wish." + key).m_130940_(ChatFormatting.GRAY));
    }

    private WishService() {}
}
