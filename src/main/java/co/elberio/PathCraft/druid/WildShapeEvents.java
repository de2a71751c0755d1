package co.elberio.PathCraft.druid;

import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.SyncFormPacket;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * How a form plays: hitbox and eye height, the form's effects, drying out on land,
 * fall damage, no item use, slow breaking with an item in hand, and keeping the
 * clients' form mirror in sync.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class WildShapeEvents {

    @SubscribeEvent
    public static void onSize(EntityEvent.Size event) {
        // The level can be null while an entity is still being constructed.
        if (!(event.getEntity() instanceof Player player) || player.m_9236_() == null) return;
        WildShape.typeOf(player).ifPresent(type -> {
            var dims = type.m_20680_();
            event.setNewSize(dims, true);
            // The eye sits at 85% of the form's height.
            event.setNewEyeHeight(dims.f_20378_ * 0.85F);
        });
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Once a second: catch form changes and refresh the form's effects.
        if (player.f_19797_ % 20 == 0) {
            // The once-a-second call also catches shapes whose buff has run out.
            WildShape.change(player);
            WildShape.current(player).ifPresent(form -> {
                for (var spec : form.effects()) {
                    var effect = ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.m_135820_(spec.effect()));
                    // Effects last 60 ticks and are renewed every 20, so they fade within about 3
                    // seconds of leaving the form. They are ambient and show no particles.
                    if (effect != null) player.m_7292_(new MobEffectInstance(
                            effect, 60, spec.amplifier(), true, false));
                }
            });
        }
    }

    @SubscribeEvent
    public static void onDry(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Unlike onTick, drying runs every tick.
        if (WildShape.current(player).map(WildShape.Form::driesOut).orElse(false))
            dry(player, player.m_20071_());
    }

    /**
     * The dries-out rule: out of water the air supply drains by 5 a tick, and when it
     * reaches -20 it resets to 0 with 2 damage.
     */
    public static void dry(Player player, boolean inWater) {
        // Water, death, creative and spectator all stop the drain.
        if (inWater || !player.m_6084_() || player.m_7500_() || player.m_5833_()) return;
        // From a full supply of 300, air hits 0 after 60 ticks and -20 after 64. After that, each
        // 4 ticks deal 2 damage and reset the supply to 0.
        // The vanilla base tick has already refilled 4 this tick, so 4 more are taken back.
        int air = player.m_20146_() - 4 - 5;
        if (air <= -20) {
            air = 0;
            player.m_6469_(player.m_269291_().m_269483_(), 2F);
        }
        player.m_20301_(air);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // The form's multiplier scales whatever multiplier other handlers already set.
        WildShape.current(player).ifPresent(form ->
                event.setDamageMultiplier((float) (event.getDamageMultiplier() * form.fallMultiplier())));
    }

    /** Server-side rule: a shape can't use held items. */
    private static void refuse(PlayerInteractEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // An empty hand may still interact. Only held items are refused.
        if (WildShape.current(player).isEmpty() || event.getItemStack().m_41619_()) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        player.m_5661_(Component.m_237115_("pathcraft.wild_shape.no_items"), true);
        // Resync the inventory so the client drops its predicted use.
        player.f_36095_.m_150429_();
    }

    @SubscribeEvent public static void onUseItem(PlayerInteractEvent.RightClickItem event) { refuse(event); }

    @SubscribeEvent
    public static void onUseOnBlock(PlayerInteractEvent.RightClickBlock event) { refuse(event); }

    @SubscribeEvent public static void onUseOnEntity(PlayerInteractEvent.EntityInteract event) { refuse(event); }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // A shape holding an item breaks no faster than a bare hand.
        if (WildShape.current(event.getEntity()).isPresent() && !event.getEntity().m_21205_().m_41619_())
            event.setNewSpeed(Math.min(event.getNewSpeed(), 1F));
    }

    /** A watcher starting to track a player gets that player's form. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof ServerPlayer target)) return;
        if (!(event.getEntity() instanceof ServerPlayer client)) return;
        String form = WildShape.known(target);
        // Only real forms are sent, because a new watcher starts out with no mirror entry.
        if (!form.isEmpty()) PathCraftNetwork.sendFormTo(client,
                new SyncFormPacket(target.m_19879_(), form));
    }

    /** A fresh body: forget the known form, refresh the hitbox and resync. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Forgetting first means the next change() sees the form as new and announces it.
        WildShape.forget(player);
        player.m_6210_();
        // This is sent even when empty, so clients drop a form mirrored before death.
        PathCraftNetwork.sendForm(player, new SyncFormPacket(player.m_19879_(),
                WildShape.entityOf(player).orElse("")));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The entry is dropped so that a later login starts from no known form.
        WildShape.forget(player);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) { WildShape.forgetAll(); }

    private WildShapeEvents() {}
}
