/*
 * On the server, every tenth end-of-tick for each player, reads that player's true_seeing features
 * and uses the largest radius (default 24) to find living invisible mobs within that sphere. The
 * nearest MOBS of them are sent to Outlines under SOURCE. SEEING remembers which players had the
 * feature, so outlines are cleared once when it disappears. Logout and server stop drop the
 * remembered entries.
 */
package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.combat.Outlines;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * True Seeing: every ten ticks, outlines the nearest invisible mobs within the
 * feature's radius for a player who has it, and clears the outlines once the
 * feature is gone.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class TrueSeeing {

    /**
     * The key that groups these outlines in Outlines, so clear removes only this sight's marks.
     */
    public static final String SOURCE = "true_seeing";
    /** How many invisible mobs the sight may outline at once. */
    public static final int MOBS = 24;

    /**
     * UUIDs of players whose outlines may be showing. The set is static and lives for the whole
     * server run until cleared on stop.
     */
    private static final Set<UUID> SEEING = new HashSet<>();

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.tickCount % 10 != 0
                || !(player.level() instanceof ServerLevel level))
            return;
        OptionalInt max = CharacterService.compiled(player).featuresOfType("pathcraft:true_seeing")
                .mapToInt(spell -> spell.integer("radius", 24)).max();
        if (max.isEmpty()) {
            if (SEEING.remove(player.getUUID()))
                Outlines.clear(player, SOURCE);
            return;
        }
        SEEING.add(player.getUUID());
        double radius = max.getAsInt();
        // The inflated box is a coarse filter, and the squared-distance test makes the range
        // spherical. Radius 24 compares against 576.
        List<Mob> hidden = new ArrayList<>(level.getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(radius),
                mob -> mob.isAlive() && mob.isInvisible()
                        && mob.distanceToSqr(player) <= radius * radius));
        hidden.sort(Comparator.comparingDouble(mob -> mob.distanceToSqr(player)));
        // subList caps the list at MOBS after sorting, so the nearest mobs are the ones outlined.
        Outlines.show(player, SOURCE, hidden.subList(0, Math.min(hidden.size(), MOBS)));
    }

    /** Leaving forgets the player. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            SEEING.remove(player.getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SEEING.clear();
    }

    private TrueSeeing() {}
}
