package co.elberio.PathCraft.paladin;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;

import java.util.OptionalInt;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pathcraft")
public final class PaladinEvents {

    /** Every 20 ticks: refresh the Detect Evil radius. Every 5: run Detect Evil. */
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // The event fires for both phases. Handling only END for server players runs each step
        // once per tick.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // The radius is the largest among all detect_evil features, defaulting to 16 per feature.
        // While Detect Evil is toggled off, an empty radius is set instead.
        if (player.f_19797_ % 20 == 0) {
            // the radius is read from the compiled features only while Detect Evil is toggled on
            OptionalInt radius = CharacterEvents.of(player).toggled("detect_evil")
                    ? CharacterService.compiled(player).featuresOfType("pathcraft:detect_evil")
                            .mapToInt(f -> f.integer("radius", 16)).max()
                    : OptionalInt.empty();
            DetectEvil.set(player, radius);
        }
        // On ticks divisible by 20 both steps run, and the radius is set first, so this pass sees
        // the fresh value.
        if (player.f_19797_ % 5 == 0) {
            DetectEvil.tick(player);
        }
    }

    /** A slain player ends their own smite; a slain target ends every smite aimed at it. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        // A dying player ends only their own smite and returns. Smites that other players aim at
        // this player are not ended here.
        if (event.getEntity() instanceof ServerPlayer challenger) {
            Smite.end(challenger);
            return;
        }
        // smiters() returns a copy, so ending smites inside the loop does not change what is being
        // iterated.
        for (ServerPlayer smiter : Smite.smiters()) {
            if (Smite.target(smiter).filter(id -> id.equals(event.getEntity().m_20148_())).isPresent()) {
                Smite.end(smiter);
            }
        }
    }

    /** Drops the Detect Evil and Smite state of a player who logs out. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DetectEvil.forget(player);
            Smite.end(player);
        }
    }

    /** Clears all in-memory paladin state when the server stops. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // These registries hold player references that would otherwise outlive the server.
        DetectEvil.clear();
        Smite.forgetAll();
        Fallen.forgetAll();
        Conduct.clear();
    }

    private PaladinEvents() {}
}
