package co.elberio.PathCraft.party;

import co.elberio.PathCraft.character.CharacterEffects;
import co.elberio.PathCraft.character.CharacterService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.CropBlock;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Mining Crew and Harvest Festival teamwork feats.
 *
 * Mining Crew: a player who has mined recently digs faster while a partner with the feat
 * has also mined recently within range.
 *
 * Harvest Festival: crop yield rises while a partner with the feat has recently harvested
 * a fully grown crop within range.
 *
 * Non-player partners (owned companions in solo mode) always count as working.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class TeamCrews {
    private TeamCrews() {}

    public static final String MINING_CREW = "pathcraft:mining_crew";
    public static final String HARVEST_FESTIVAL = "pathcraft:harvest_festival";

    /**
     * Maps a player UUID to the tick of that player's last mining or crop harvest. Entries are
     * cleared on logout.
     */
    private static final Map<UUID, Long> MINING = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> HARVEST = new ConcurrentHashMap<>();
    /**
     * The last Mining Crew factor sent to each player, so rates are resent only when it changes.
     */
    private static final Map<UUID, Float> SENT = new ConcurrentHashMap<>();

    /** True if a partner in range is working: any non-player partner, or a player recorded
     *  within {@code recent} ticks. */
    private static boolean partnerAtWork(ServerPlayer p, String featId, double range,
                                         Map<UUID, Long> record, long recent) {
        long now = p.m_9236_().m_46467_();
        for (LivingEntity e : Teamwork.near(p, featId, range)) {
            // Default is far in the past without overflowing the subtraction.
            if (!(e instanceof ServerPlayer other)
                    || now - record.getOrDefault(other.m_20148_(), Long.MIN_VALUE / 2) <= recent) return true;
        }
        return false;
    }

    // --- Mining Crew -----------------------------------------------------------

    public static final long MINING_RECENT = 40L;       // 2 s
    public static final long HARVEST_RECENT = 200L;     // 10 s

    public static void noteMining(ServerPlayer p) { MINING.put(p.m_20148_(), p.m_9236_().m_46467_()); }
    public static double miningFactor(ServerPlayer p) {
        var c = CharacterService.compiled(p);
        if (!c.hasFeat(MINING_CREW)) return 1D;
        // The player must also have mined within MINING_RECENT ticks. The default counts as never
        // mined without overflowing the subtraction.
        if (p.m_9236_().m_46467_() - MINING.getOrDefault(p.m_20148_(), Long.MIN_VALUE / 2) > MINING_RECENT) return 1D;
        // Range takes the largest value across features, not the sum, and is 6 when there are
        // none.
        double range = c.featuresOfType("pathcraft:teamwork_mining_crew")
                .mapToDouble(f -> f.number("range", 6))
                .max().orElse(6D);
        if (!partnerAtWork(p, MINING_CREW, range, MINING, MINING_RECENT)) return 1D;
        // Speed bonuses add up: two features at the default 0.2 give a factor of 1.4.
        return 1D + c.featuresOfType("pathcraft:teamwork_mining_crew")
                .mapToDouble(f -> f.number("speed", 0.2D))
                .sum();
    }
    /**
     * Records this mining tick first, so the player's own recency check passes on this same call.
     */
    public static double mining(ServerPlayer p) { noteMining(p); return miningFactor(p); }
    public static double mining(Player p) {
        return p instanceof ServerPlayer sp ? mining(sp) : 1D;
    }

    // --- Harvest Festival helper -------------------------------------------

    public static double harvestFactor(ServerPlayer p) {
        var c = CharacterService.compiled(p);
        if (!c.hasFeat(HARVEST_FESTIVAL)) return 1D;
        double range = c.featuresOfType("pathcraft:teamwork_harvest_festival")
                .mapToDouble(f -> f.number("range", 8))
                .max().orElse(8D);
        // Unlike mining, only the partner's recent harvest is checked, not this player's.
        if (!partnerAtWork(p, HARVEST_FESTIVAL, range, HARVEST, HARVEST_RECENT)) return 1D;
        return 1D + c.featuresOfType("pathcraft:teamwork_harvest_festival")
                .mapToDouble(f -> f.number("yield", 0.10D))
                .sum();
    }

    public static void noteHarvest(ServerPlayer p) { HARVEST.put(p.m_20148_(), p.m_9236_().m_46467_()); }

    /** Breaking a fully grown crop stamps the harvester for Harvest Festival. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent e) {
        if (!(e.getPlayer() instanceof ServerPlayer sp)) return;
        if (e.getState().m_60734_() instanceof CropBlock crop && crop.m_52307_(e.getState())) noteHarvest(sp);
    }

    /** Every five ticks, resends the player's rates when the Mining Crew factor has changed. */
    @SubscribeEvent
    public static void onTick(net.minecraftforge.event.TickEvent.PlayerTickEvent e) {
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END
                || !(e.player instanceof ServerPlayer p)) return;
        // Runs on ticks 2, 7, 12 and so on of the player's tick count.
        if (p.f_19797_ % 5 != 2) return;
        float now = (float) miningFactor(p);
        Float prev = SENT.put(p.m_20148_(), now);
        // Before any send, a factor of exactly 1 sends nothing. After that, any change triggers a
        // resend.
        if (prev == null ? now != 1f : prev != now) CharacterEffects.sendRates(p, CharacterService.compiled(p));
    }

    @SubscribeEvent
    public static void onLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent e) {
        MINING.remove(e.getEntity().m_20148_());
        HARVEST.remove(e.getEntity().m_20148_());
        SENT.remove(e.getEntity().m_20148_());
    }
}
