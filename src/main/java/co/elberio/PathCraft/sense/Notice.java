/*
 * Every half second each living, non-spectating player is checked for enemies within the notice
 * radius that target them while behind them or out of sight. A per-mob timestamp in persistent
 * data silences that mob for REPEAT ticks. Each mob that the player's perception bonus, raised by
 * a nearby lookout, beats in a DC check chimes at its position. The chime goes to the player and
 * to nearby lookouts who are players.
 */
package co.elberio.PathCraft.sense;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.data.MobStatService;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.party.Teamwork;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Notice {

    /**
     * Key in the mob's persistent data holding the game time until which it stays quiet.
     */
    private static final String WARNED = "pathcraft_noticed_until";

    /**
     * 200 ticks, ten seconds at 20 ticks a second.
     */
    private static final long REPEAT = 200;

    private Notice() {}

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Fires when the player's tick count ends in 3 modulo 10, so checks are spread across
        // ticks rather than all landing on one.
        if (player.tickCount % 10 != 3 || !player.isAlive() || player.isSpectator()) return; // every half second
        check(player);
    }

    /** Warn one player about enemies targeting them from out of sight. Returns how many. */
    public static int check(ServerPlayer player) {
        CompiledCharacter c = CharacterService.compiled(player);
        // Radius and base DC come from the shared perception skill's passive notice feature, not
        // from the player's sheet; without that feature no check runs.
        Optional<FeatureSpec> notice = PathCraftData.characters().skill("pathcraft:perception")
                .flatMap(s -> s.passive().stream().filter(f -> f.is("pathcraft:notice")).findFirst());
        if (notice.isEmpty()) return 0;

        /* A lookout nearby adds to the check. */
        List<LivingEntity> lookouts = Teamwork.near(player, "pathcraft:lookout", Teamwork.RANGE);
        // With at least one lookout near, every teamwork_lookout feature on the sheet adds its
        // "bonus" (default 4) to the perception bonus.
        double bonus = c.skillBonus("pathcraft:perception") + (lookouts.isEmpty() ? 0
                : c.featuresOfType("pathcraft:teamwork_lookout").mapToDouble(f -> f.number("bonus", 4)).sum());
        double radius = notice.get().number("radius", 8);
        long now = player.level().getGameTime();
        Vec3 look = player.getViewVector(1.0F);

        int warned = 0;
        // The box widened by the radius is a cheap first cut; the squared-distance test then keeps
        // only mobs inside the sphere.
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(radius),
                m -> m instanceof Enemy && m.isAlive() && m.getTarget() == player
                        && m.distanceToSqr(player) <= radius * radius)) {
            Vec3 to = mob.position().subtract(player.position()).normalize();
            // A dot product below -0.2 means the mob lies more than about 101.5 degrees from the
            // view direction; a blocked line of sight counts too.
            boolean unseen = to.dot(look) < -0.2 || !player.hasLineOfSight(mob);
            if (!unseen || mob.getPersistentData().getLong(WARNED) > now) continue;

            // Mobs without stat data count as challenge 1.0.
            double cr = PathCraftData.mobStats(ForgeRegistries.ENTITY_TYPES.getKey(mob.getType()))
                    .map(e -> MobStatService.effectiveCr(mob, e)).orElse(1.0);
            // The warning needs bonus + 10 to reach base DC + CR: bonus 3 against DC 10 and CR 2
            // gives 13 over 12 and warns, while CR 4 gives 13 under 14 and stays silent.
            if (bonus + 10 < notice.get().number("base_dc", 10) + cr) continue;

            /* Warn once, then stay quiet about this mob for a while. */
            mob.getPersistentData().putLong(WARNED, now + REPEAT);
            chime(player, mob);
            // Lookouts that are not players get no chime.
            for (LivingEntity partner : lookouts) {
                if (partner instanceof ServerPlayer friend) chime(friend, mob);
            }
            // Counts warned mobs, not chimes sent.
            warned++;
        }
        return warned;
    }

    /**
     * The sound is sent only to this player and placed at the mob, so it points toward the threat;
     * the pitch is 1.6 and the seed is random.
     */
    private static void chime(ServerPlayer who, Mob mob) {
        who.connection.send(new ClientboundSoundPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.AMETHYST_BLOCK_CHIME),
                SoundSource.HOSTILE, mob.getX(), mob.getY(), mob.getZ(), 1.0F, 1.6F,
                who.getRandom().nextLong()));
    }
}
