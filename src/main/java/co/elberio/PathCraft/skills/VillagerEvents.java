package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.spell.Scheduler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Trading:
 * <ul>
 *   <li><b>Longer Hero</b> — Hero of the Village lasts longer, by re-granting the effect instance
 *       scaled by {@code duration_multiplier}.</li>
 *   <li><b>Extra Restock</b> — villagers restock their offers for free, a limited number of times
 *       per in-game day.</li>
 *   <li><b>Better Barter</b> — a wandering trader's stock includes {@code extra_offers}
 *       rolls from the wandering trader's rare trades, rolled when the trade screen opens.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class VillagerEvents {

    /**
     * These keys live in the merchant's persistent data. The restock count is therefore per
     * merchant and shared by every player who trades with it.
     */
    private static final String RESTOCKED = "pathcraft_free_restock_day";
    private static final String RESTOCK_COUNT = "pathcraft_free_restock_count";
    private static final String STOCKED = "pathcraft_better_stock";

    /** Re-entrancy guard for the effect re-grant. */
    private static final boolean[] BOOSTING = new boolean[1];

    /** Highest multiplier among {@code longer_hero} and {@code hero_renewed} (>= 1). */
    public static int heroMultiplier(CompiledCharacter compiled) {
        // Both features default to 3, and an absent feature counts as 1. The larger value wins;
        // they are not multiplied, so 2 and 3 give 3.
        int longer = compiled.featuresOfType("pathcraft:longer_hero")
                .mapToInt(f -> f.integer("duration_multiplier", 3)).max().orElse(1);
        int renewed = compiled.featuresOfType("pathcraft:hero_renewed")
                .mapToInt(f -> f.integer("duration_multiplier", 3)).max().orElse(1);
        // Clamping to at least 1 keeps a configured 0 or negative value from shortening the
        // effect.
        return Math.max(1, Math.max(longer, renewed));
    }

    @SubscribeEvent
    public static void onHero(MobEffectEvent.Added event) {
        if (BOOSTING[0] || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getEffectInstance().m_19544_() != MobEffects.f_19595_) return;
        int multiplier = heroMultiplier(CharacterService.compiled(player));
        // A multiplier of 1 would re-grant the same duration, so nothing is scheduled.
        if (multiplier <= 1) return;
        // Re-grant on the next tick so the effect event has fully committed first.
        MobEffectInstance base = new MobEffectInstance(event.getEffectInstance());
        // The scheduled task reads base, the copy made at the event, so it does not read the
        // event's instance.
        Scheduler.after(player.f_8924_, 1L, () -> {
            // While the flag is set, the Added event raised by the re-grant returns early. Without
            // it, each grant would multiply again.
            BOOSTING[0] = true;
            try {
                // Only the duration scales, for example 1200 ticks × 3 = 3600. The other fields
                // are copied from base.
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19595_,
                        base.m_19557_() * multiplier,
                        base.m_19564_(),
                        base.m_19571_(),
                        base.m_19572_(),
                        base.m_19575_()));
            } finally {
                BOOSTING[0] = false;
            }
        });
    }

    // ---- free restock ----------------------------------------------------------------------

    /** Free restocks per in-game day granted by the player's paths ({@code hero_renewed} = 1). */
    public static int restocksPerDay(CompiledCharacter compiled) {
        // Any number of hero_renewed features gives exactly 1. For example, hero_renewed plus
        // extra_restock features with per_day 2 and with nothing gives 1 + 2 + 1 = 4.
        int hero = compiled.featuresOfType("pathcraft:hero_renewed").findAny().isPresent() ? 1 : 0;
        int given = compiled.featuresOfType("pathcraft:extra_restock")
                .mapToInt(f -> f.integer("per_day", 1)).sum();
        return hero + given;
    }

    /**
     * Refill {@code merchant}'s used offers once per in-game day per allowance. Returns whether a
     * restock was applied.
     */
    public static boolean freeRestock(ServerLevel level, ServerPlayer player, Villager merchant) {
        int allowance = restocksPerDay(CharacterService.compiled(player));
        if (allowance < 1) return false;
        // 24000 ticks is one in-game day.
        long day = level.m_46468_() / 24000L;
        // A count stored for an earlier day reads as 0, so the allowance renews each day. It is
        // compared with the opening player's allowance.
        int used = merchant.getPersistentData().m_128441_(RESTOCKED)
                && merchant.getPersistentData().m_128454_(RESTOCKED) == day
                ? merchant.getPersistentData().m_128451_(RESTOCK_COUNT) : 0;
        if (used >= allowance) return false;
        boolean usedAny = false;
        for (MerchantOffer offer : merchant.m_6616_()) {
            if (offer.m_45380_()) usedAny = true;
        }
        // The allowance is only spent when at least one offer passed the check above.
        if (!usedAny) return false;
        merchant.m_6616_().forEach(MerchantOffer::m_45372_);
        merchant.getPersistentData().m_128356_(RESTOCKED, day);
        merchant.getPersistentData().m_128405_(RESTOCK_COUNT, used + 1);
        return true;
    }

    // ---- better barter ---------------------------------------------------------------------

    /** Extra rare offers for a wandering trader the player trades with. Once per trader. */
    public static int betterStock(WanderingTrader trader, ServerPlayer player, RandomSource random) {
        int extra = CharacterService.compiled(player).featuresOfType("pathcraft:better_barter")
                .mapToInt(f -> f.integer("extra_offers", 2)).max().orElse(0);
        // Several features give the largest extra_offers, not the sum. The flag is set before
        // rolling, so a trader never gets a second try, even when no offer is added.
        if (extra <= 0 || trader.getPersistentData().m_128471_(STOCKED)) return 0;
        trader.getPersistentData().m_128379_(STOCKED, true);
        int added = 0;
        VillagerTrades.ItemListing[] pool = VillagerTrades.f_35628_.get(2);
        if (pool == null || pool.length == 0) return 0;
        // Listings can return null, so there are up to three attempts per wanted offer. For
        // example, 2 extra offers allow at most 6 tries.
        for (int i = 0; i < extra * 3 && added < extra; i++) {
            MerchantOffer offer = pool[random.m_188503_(pool.length)].m_213663_(trader, random);
            if (offer != null) {
                trader.m_6616_().add(offer);
                added++;
            }
        }
        return added;
    }

    /** When a trade screen opens, apply the free restock or the better barter to the merchant the player trades with. */
    @SubscribeEvent
    public static void onTradeOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getContainer() instanceof MerchantMenu)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Only merchants within 16 blocks whose trading player is this player are considered. A
        // matching villager ends the search, so wandering traders are checked only when none
        // matches.
        for (Villager villager : level.m_45976_(Villager.class, player.m_20191_().m_82400_(16.0))) {
            if (villager.m_7962_() != player) continue;
            freeRestock(level, player, villager);
            // Players with the trade preview feature are sent a preview of this villager's trades.
            if (CharacterService.compiled(player).featuresOfType("pathcraft:trade_preview").findAny().isPresent()) {
                PathCraftNetwork.sendTradePreview(player,
                        TradePreview.of(event.getContainer().f_38840_, villager, level.f_46441_));
            }
            return;
        }
        for (WanderingTrader trader : level.m_45976_(WanderingTrader.class, player.m_20191_().m_82400_(16.0))) {
            if (trader.m_7962_() == player) {
                betterStock(trader, player, level.f_46441_);
                return;
            }
        }
    }

    private VillagerEvents() {}
}
