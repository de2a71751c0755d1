package co.elberio.PathCraft.character;

import co.elberio.PathCraft.model.FeatureSpec;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * "Ferocity" (Orcs): when a blow would bring an orc to 0 or below, they refuse to fall for a
 * while: the hit drops them to 1 HP, they stay conscious, and once the window runs out the orc
 * finally dies from it, unless healing brings them back first. Bounded by the per-rest use pool
 * the feature declares, so it happens a fixed number of times between rests.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class FerocityEvents {

    public static final String POOL = "orc_ferocity";

    /** Player -> the game tick the downed state runs out. */
    private static final Map<UUID, Long> DYING = new ConcurrentHashMap<>();

    /**
     * LOWEST priority runs this after other handlers have adjusted the amount, so the killing-blow
     * test sees the final figure.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // An amount equal to m_21223_() counts as killing, so an exactly lethal hit also triggers
        // Ferocity.
        if (event.getAmount() < player.m_21223_()) {
            return; // not a killing blow
        }
        // The blow that settles a run-out window lands: settle holds the window until it has.
        Long deadline = DYING.get(player.m_20148_());
        if (deadline != null && player.m_9236_().m_46467_() >= deadline) {
            return;
        }
        FeatureSpec ferocity = CharacterService.compiled(player)
                .featuresOfType("pathcraft:orc_ferocity").findFirst().orElse(null);
        if (ferocity == null) {
            return;
        }
        var character = CharacterEvents.of(player);
        int uses = (int) ferocity.number("uses_per_rest", 1);
        // A use is spent only when the feature is present. With the pool exhausted, the hit goes
        // through unchanged.
        if (!character.usePool(POOL, uses, 1)) {
            return;
        }
        // Leaves 1 behind: at 7 the amount becomes 6. The max keeps the amount from going negative
        // when m_21223_() is below 1.
        event.setAmount(Math.max(0, player.m_21223_() - 1));
        double seconds = ferocity.number("seconds", 6);
        // The deadline is in ticks at 20 per second, so the default 6 seconds is 120 ticks past
        // the current game time. A second trigger overwrites an earlier deadline.
        DYING.put(player.m_20148_(), player.m_9236_().m_46467_() + Math.round(seconds * 20.0));
        player.m_213846_(Component.m_237115_("pathcraft.ferocity"));
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Skips the per-player lookup on every tick while nobody is downed.
        if (DYING.isEmpty()) {
            return;
        }
        settle(player, player.m_9236_().m_46467_());
    }

    /**
     * Completes a grace window that ran out, finishing the orc for good if they were still at or
     * below 1 HP (a heal in the meantime brings them back). Returns whether they died here.
     */
    public static boolean settle(ServerPlayer player, long gameTick) {
        var deadline = DYING.get(player.m_20148_());
        if (deadline == null || gameTick < deadline) {
            return false;
        }
        // Above 1 means they were healed during the window, so the window just ends.
        boolean dies = player.m_6084_() && player.m_21223_() <= 1.0f;
        if (dies) {
            player.m_6469_(player.m_269291_().m_287172_(), Float.MAX_VALUE);
        }
        // Removed after the kill, which onDamage lets through while the window is held, so each
        // window settles at most once.
        DYING.remove(player.m_20148_());
        return dies;
    }

    /** Whether this player is inside a downed-but-standing window right now. */
    public static boolean dying(ServerPlayer player) {
        return DYING.containsKey(player.m_20148_());
    }

    /** A death ends the window quietly. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        DYING.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        DYING.remove(event.getEntity().m_20148_());
    }

    private FerocityEvents() {
    }
}
