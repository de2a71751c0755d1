package co.elberio.PathCraft.character;

import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.rules.VisionRules;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps the night-vision grant in step with the character: given through the
 * {@code pathcraft:vision} feature where the light calls for it, removed where it does not.
 *
 * <p>The grant is ambient, hidden and endless; that is how a lingering grant is recognised as ours.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class VisionEvents {
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Server-side and low-frequency: twice a second.
        if (player.f_19797_ % 10 != 4 || !player.m_6084_()) return;
        update(player, player.m_9236_().m_46803_(BlockPos.m_274446_(player.m_146892_())));
    }

    /** The grant is ours — ambient, hidden, and endless: nobody else's to put out. */
    public static boolean ours(MobEffectInstance instance) {
        // Null counts as not ours. Night vision lacking any one of the three marks belongs to
        // another source.
        return instance != null && instance.m_19571_() && !instance.m_19572_()
                && instance.m_267577_();
    }

    /** Night vision the player's character carries, and that this server has not waived. */
    public static boolean sees(ServerPlayer player) {
        return PathCraftConfig.NIGHT_VISION.get()
                && CharacterService.compiled(player).featuresOfType("pathcraft:vision").findAny().isPresent();
    }

    /**
     * Gives, leaves, or removes the grant for one player at one light level. Returns whether the
     * grant is wanted; false when another source's night vision is in place.
     */
    public static boolean update(ServerPlayer player, int blockLight) {
        MobEffectInstance had = player.m_21124_(MobEffects.f_19611_);
        boolean theirs = ours(had);
        if (had != null && !theirs) return false; // another source's potion: not ours to issue or kill
        // VisionRules.wants is told whether the grant is already held, not only the light level.
        boolean wanted = sees(player) && VisionRules.wants(blockLight, theirs);
        if (wanted && !theirs) {
            // Duration -1 with flags true, false, false is exactly the pattern ours() checks for,
            // so the next update recognises this grant.
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19611_, -1, 0, true, false, false));
        } else if (!wanted && theirs) {
            player.m_21195_(MobEffects.f_19611_);
        }
        return wanted;
    }

    private VisionEvents() {}
}
