package co.elberio.PathCraft.character;

import co.elberio.PathCraft.companion.Companions;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.MobStatService;
import co.elberio.PathCraft.data.MobStatsEntry;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.party.Parties;
import co.elberio.PathCraft.rules.Experience;
import co.elberio.PathCraft.rules.PartyRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.advancements.FrameType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The other two XP sources: killing and advancing. Kill credit goes to every player who dealt at
 * least half of the damage, and to their party members nearby.
 *
 * <p>Three rules: companions' hits pay their owner; a spawner-spawned mob pays a tenth; and a mob
 * with no stat block keeps no damage ledger at all.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class XpEvents {
    /** Damage dealt to one target, in total and by player. */
    static final class Ledger {
        /**
         * Total counts every hit, including damage from non-players, so a player's share is
         * measured against all damage dealt.
         */
        double total;
        final Map<UUID, Double> byPlayer = new HashMap<>();
        final Map<UUID, ServerPlayer> players = new HashMap<>();
        /**
         * Game time of the latest hit, read by the minute sweep to expire the ledger.
         */
        long lastTick;
    }

    /**
     * Keyed by the target's UUID. Only the server thread adds and removes entries.
     */
    private static final Map<UUID, Ledger> LEDGERS = new HashMap<>();
    private static final long EXPIRY_TICKS = 12000; // ten minutes: flush even if no one ever kills it

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_ || target instanceof Player) return;
        if (Companions.is(target)) return; // hits on companions pay nobody
        if (!hasStats(target) || event.getAmount() <= 0) return; // no payout owed, none counted
        Ledger ledger = LEDGERS.computeIfAbsent(target.m_20148_(), key -> new Ledger());
        // Example: a player dealing 6 of 20 total damage holds 30% and is not paid.
        ledger.total += event.getAmount();
        ledger.lastTick = target.m_9236_().m_46467_();
        // The dealer is a player hitting directly or the owner of a companion. Any other source
        // adds only to the total.
        ServerPlayer dealer = event.getSource().m_7639_() instanceof ServerPlayer p ? p
                : event.getSource().m_7639_() != null
                        ? Companions.ownerOf(event.getSource().m_7639_()).orElse(null) : null;
        if (dealer != null) {
            ledger.byPlayer.merge(dealer.m_20148_(), (double) event.getAmount(), Double::sum);
            ledger.players.put(dealer.m_20148_(), dealer);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.m_9236_().f_46443_ || dead instanceof Player) return;
        // The ledger is removed before any check, so it never outlives its mob, even when nothing
        // is paid.
        Ledger ledger = LEDGERS.remove(dead.m_20148_());
        Optional<MobStatsEntry> entry = mobEntry(dead);
        // No payout without a ledger, a stat block, a non-passive species, or any damage dealt.
        if (ledger == null || entry.isEmpty() || entry.get().passive() || ledger.total <= 0) return;
        double divisor = PathCraftConfig.KILL_XP_DIVISOR.get();
        boolean spawnerMob = dead instanceof Mob mob && mob.getSpawnType() == MobSpawnType.SPAWNER;
        // Everyone who dealt at least half the damage is paid in full, at their own level.
        Map<UUID, ServerPlayer> paid = new LinkedHashMap<>();
        for (Map.Entry<UUID, Double> share : ledger.byPlayer.entrySet()) {
            ServerPlayer player = ledger.players.get(share.getKey());
            // At most two players can qualify, and two only on an exact 50/50 split.
            if (share.getValue() >= ledger.total * 0.5 && player != null) {
                paid.put(player.m_20148_(), player);
            }
        }
        // Iterates a copy, because party members are added to the map inside this loop.
        for (ServerPlayer killer : new ArrayList<>(paid.values())) {
            for (ServerPlayer member : Parties.membersNear(killer, dead.m_20182_(), PathCraftConfig.PARTY_XP_RANGE.get())) {
                paid.putIfAbsent(member.m_20148_(), member);
            }
        }
        for (ServerPlayer player : paid.values()) {
            // No sheet, no XP.
            CharacterSheet sheet = CharacterEvents.of(player).sheet();
            if (sheet == null) continue;
            long xp = Experience.killXp(MobStatService.effectiveCr(dead, entry.get()), sheet.level(), divisor);
            xp = PartyRules.withRoleBonus(xp, roleBonus(player, dead.m_20182_()));
            // Integer division after the role bonus: 95 pays 9, and anything under 10 pays 0.
            CharacterProgress.addXp(player, spawnerMob ? xp / 10 : xp);
        }
    }

    /**
     * The role bonus a kill pays one player: the distinct roles among party members near the spot;
     * none outside a party or in solo play.
     */
    static double roleBonus(ServerPlayer player, Vec3 at) {
        // No bonus outside a party or in solo play.
        if (Parties.of(player).isEmpty() || CharacterService.solo(player.f_8924_)) return 0;
        List<ServerPlayer> near = Parties.membersNear(player, at, PathCraftConfig.PARTY_XP_RANGE.get());
        return PartyRules.roleBonus(Parties.distinctRoles(near), PathCraftConfig.PARTY_ROLE_BONUS.get());
    }

    @SubscribeEvent
    public static void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Advancements without display info pay nothing.
        if (event.getAdvancement().m_138320_() == null) return; // recipe unlocks and the like
        FrameType frame = event.getAdvancement().m_138320_().m_14992_();
        // Scaled first, then rounded: 25 × 0.5 = 12.5 pays 13.
        long xp = Math.round(Experience.advancementXp(frame.m_15548_())
                * PathCraftConfig.ADVANCEMENT_XP_SCALE.get());
        CharacterProgress.addXp(player, xp);
    }

    /** Flush ledgers nobody killed: one minute's sweep, ten minutes' patience. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The sweep runs every 1200 server ticks. A ledger untouched for over 12000 ticks is
        // dropped, and its mob then pays nothing when killed.
        if (event.phase != TickEvent.Phase.END
                || event.getServer().m_129921_() % 1200 != 0 || LEDGERS.isEmpty()) return;
        long now = event.getServer().m_129783_().m_46467_();
        LEDGERS.values().removeIf(ledger -> now - ledger.lastTick > EXPIRY_TICKS);
    }

    private static boolean hasStats(LivingEntity entity) {
        return mobEntry(entity).isPresent();
    }

    private static Optional<MobStatsEntry> mobEntry(LivingEntity entity) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id == null ? Optional.empty() : PathCraftData.mobStats(id);
    }

    private XpEvents() {}
}
