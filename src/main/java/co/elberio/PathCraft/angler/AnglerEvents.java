package co.elberio.PathCraft.angler;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.rules.CatchKind;
import co.elberio.PathCraft.skills.SkillService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Angler's features on the vanilla fishing hook.
 *
 * <p>A character with {@code see_catch} is told what kind of catch is biting; one with
 * {@code treasure_chance} fishes with extra luck. For either, the catch is rolled once
 * the bite starts, and that roll is what the reel delivers in place of vanilla's own
 * catch. The Lure-Time rate scales the wait for a bite.
 *
 * <p>If the hook's fields cannot be reached, the lure does nothing and no bite is
 * foreseen ahead of the reel; the catch is then rolled when it is reeled in.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class AnglerEvents {

    /** The bite the angler foresaw, and what it will be when it lands. */
    public record Bite(UUID hook, List<ItemStack> loot, CatchKind.Kind kind) {}

    /**
     * Keyed per player, one bite at a time. A bite stored for a hook other than the current one
     * counts as absent and is rolled again.
     */
    private static final Map<UUID, Bite> BITES = new HashMap<>();

    private AnglerEvents() {}

    /** Whether this character can read the bite at all. */
    public static boolean sees(CompiledCharacter compiled) {
        return compiled.featuresOfType("pathcraft:see_catch").findAny().isPresent();
    }

    /** Extra luck from {@code treasure_chance}, the best one counting. */
    public static int bonusLuck(CompiledCharacter compiled) {
        // A feature without a luck value counts as 2. With several features, only the highest
        // counts; with none, the bonus is 0.
        return compiled.featuresOfType("pathcraft:treasure_chance")
                .mapToInt(f -> f.integer("luck", 2))
                .max().orElse(0);
    }

    /** The foreseen bite on a line, if the angler saw it. */
    public static Bite biteOf(ServerPlayer player) {
        return BITES.get(player.m_20148_());
    }

    /**
     * Scales the hook's wait for a fish by the Lure-Time rate. Each tick, the difference
     * between the ticks the rate asks for and the one vanilla counts is carried, and
     * whole ticks are taken from or added to the wait.
     *
     * <p>A hook that is already biting or hooked, or is one tick from being lured, is
     * left alone.
     */
    public static void lure(ServerPlayer player, FishingHook hook) {
        lure(player, hook, hook.m_20069_());
    }

    /** The lure with the water check already made. */
    public static void lure(ServerPlayer player, FishingHook hook, boolean inWater) {
        if (!HookAccess.available()) {
            // Without the hook's fields there is nothing to lure.
            return;
        }
        if (!inWater) {
            return;
        }
        double rate = SkillService.rate(player, "pathcraft:profession_angler", "pathcraft:lure_time");
        // A rate of exactly one leaves vanilla's count alone and the carry untouched. The
        // tolerance absorbs floating-point noise in the rate.
        if (Math.abs(rate - 1.0) < 1.0e-9) {
            return;
        }
        // The carry only advances while waiting for a lure. During a bite or a hooked countdown it
        // is kept for the next wait.
        if (HookAccess.nibble(hook) > 0 || HookAccess.hooked(hook) > 0) {
            return;
        }
        int lured = HookAccess.lured(hook);
        if (lured <= 1) {
            // Already at the floor or moments away from its bite; neither is touched.
            return;
        }
        // Vanilla counts one tick off the wait; the rate asks for 1/rate. The difference
        // builds up in the carry, and each whole tick of it is taken from the wait (never
        // below one) or added back to it.
        double carry = CARRY.getOrDefault(player.m_20148_(), 0.0) + 1.0 / rate - 1.0;
        // Worked: rate 0.5 adds 1.0 per call, so one extra tick comes off each time and the wait
        // halves. Rate 2 adds -0.5, so one tick goes back every second call and the wait doubles.
        // Carry left when the floor of one is reached stays stored.
        while (carry >= 1.0 && lured > 1) {
            lured--;
            carry -= 1.0;
        }
        while (carry <= -1.0) {
            lured++;
            carry += 1.0;
        }
        // Stored even when no whole tick moved, so fractions build up across calls. It is dropped
        // only when the player has no hook or the server stops.
        CARRY.put(player.m_20148_(), carry);
        HookAccess.setLured(hook, lured);
    }

    /** Fractions of a tick the Lure-Time rate has asked for that no whole tick has carried yet. */
    private static final Map<UUID, Double> CARRY = new HashMap<>();

    private static ItemStack rod(ServerPlayer player) {
        // The main hand is taken if it holds a rod, otherwise the off hand, whatever that holds.
        return player.m_21205_().m_41720_() instanceof FishingRodItem
                ? player.m_21205_() : player.m_21206_();
    }

    /** The luck the catch is rolled with: the hook's, the player's and {@code treasure_chance}'s. */
    public static int luckFor(ServerPlayer player, FishingHook hook) {
        // The int cast drops the fraction of the player's value, so 1.9 counts as 1.
        return HookAccess.luck(hook) + (int) player.m_36336_() + bonusLuck(CharacterService.compiled(player));
    }

    /**
     * Roll the vanilla fishing table for this hook now, from the hook's position and
     * with the angler's luck, and tell what kind of catch it is.
     */
    public static Bite roll(ServerPlayer player, FishingHook hook) {
        ServerLevel level = player.m_284548_();
        int luck = luckFor(player, hook);
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, hook.m_20182_())
                .m_287286_(LootContextParams.f_81463_, rod(player))
                .m_287286_(LootContextParams.f_81455_, hook)
                .m_287286_(LootContextParams.f_81458_, player)
                .m_287239_(luck).m_287235_(LootContextParamSets.f_81414_);
        // Copied into an ArrayList so the bite keeps a list of its own.
        List<ItemStack> loot = new ArrayList<>(level.m_7654_().m_278653_()
                .m_278676_(BuiltInLootTables.f_78720_).m_287195_(params));

        List<CatchKind.Kind> kinds = new ArrayList<>();
        for (ItemStack stack : loot) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            // Each stack is classed on its own; the kinds together give the one kind the bite
            // reports.
            kinds.add(CatchKind.of(id == null ? "" : id.toString(), stack.m_41793_()));
        }
        return new Bite(hook.m_20148_(), loot, CatchKind.of(kinds));
    }

    /**
     * Lures the hook, then, for an angler who sees or has treasure luck, rolls the catch
     * when a bite starts and forgets it when the bite is gone.
     */
    public static void tick(ServerPlayer player, FishingHook hook) {
        lure(player, hook);
        CompiledCharacter compiled = CharacterService.compiled(player);
        // Characters with neither feature get vanilla fishing, changed only by the lure above.
        if (!sees(compiled) && bonusLuck(compiled) <= 0) {
            return;
        }
        Bite known = BITES.get(player.m_20148_());
        // Once the bite ends without a reel, the foreseen catch is dropped so the next bite is
        // rolled fresh.
        if (HookAccess.nibble(hook) <= 0) {
            BITES.remove(player.m_20148_());
        } else if (known == null || !known.hook().equals(hook.m_20148_())) {
            Bite bite = roll(player, hook);
            BITES.put(player.m_20148_(), bite);
            if (sees(compiled)) {
                // The key lower-cases the kind's name with Locale.ROOT, so it does not change with
                // the server's default locale.
                player.m_5661_(Component.m_237115_(
                        "pathcraft.angler.bite." + bite.kind().name().toLowerCase(Locale.ROOT)), true);
            }
        }
    }

    /**
     * Ticks the player's hook on the server; a player without a hook has their bite and
     * carry forgotten.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the end phase, and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        FishingHook hook = player.f_36083_;
        if (hook == null) {
            // Without a hook nothing is pending. Both maps are cleared so a later cast starts with
            // no stale bite or carry.
            BITES.remove(player.m_20148_());
            CARRY.remove(player.m_20148_());
            return;
        }
        if (!player.m_9236_().f_46443_) {
            tick(player, hook);
        }
    }

    /**
     * Deliver the foreseen loot when the reel is pulled on a biting hook.
     *
     * <p>Cancelling the event keeps vanilla's own catch out of the world; the loot rolled
     * at the bite, or rolled now if none was, is thrown to the angler instead.
     */
    @SubscribeEvent
    public static void onFished(ItemFishedEvent event) {
        FishingHook hook = event.getHookEntity();
        if (!(hook.m_37168_() instanceof ServerPlayer player)) {
            return;
        }
        CompiledCharacter compiled = CharacterService.compiled(player);
        if (!sees(compiled) && bonusLuck(compiled) <= 0) {
            return;
        }
        // Removed before delivery so the same bite is never delivered twice.
        Bite bite = BITES.remove(player.m_20148_());
        if (bite == null || !bite.hook().equals(hook.m_20148_())) {
            bite = roll(player, hook);
        }
        // Only characters that passed the check above have vanilla's catch cancelled; everyone
        // else keeps it.
        event.setCanceled(true);
        deliver(player, hook, bite.loot());
    }

    /** Throw the loot from the hook toward the player with experience, as vanilla's own catch does. */
    public static void deliver(ServerPlayer player, FishingHook hook, List<ItemStack> loot) {
        ServerLevel level = player.m_284548_();
        for (ItemStack stack : loot) {
            ItemEntity item = new ItemEntity(level, hook.m_20185_(), hook.m_20186_(), hook.m_20189_(), stack);
            double dx = player.m_20185_() - hook.m_20185_();
            double dy = player.m_20186_() - hook.m_20186_();
            double dz = player.m_20189_() - hook.m_20189_();
            // The upward kick grows with the fourth root of the distance: 16 blocks gives 2, which
            // adds 0.16 upward.
            double d = Math.sqrt(Math.sqrt(dx * dx + dy * dy + dz * dz));
            item.m_20334_(dx * 0.1, dy * 0.1 + d * 0.08, dz * 0.1);
            level.m_7967_(item);
            // One experience orb is spawned per stack, not per catch.
            level.m_7967_(new ExperienceOrb(level, player.m_20185_(), player.m_20186_() + 0.5D,
                    player.m_20189_() + 0.5D, level.f_46441_.m_188503_(6) + 1));
            if (stack.m_204117_(ItemTags.f_13156_)) {
                player.m_36222_(Stats.f_12939_, 1);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Entries are keyed by player and would otherwise outlive the server.
        BITES.clear();
        CARRY.clear();
    }
}
