package co.elberio.PathCraft.nature;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server enforcement for Woodland Stride and Freedom of Movement. Woodland Stride cancels the
 * {@link DamageTypes#f_268469_} hit and clears the slow recorded while the player is inside the
 * undergrowth; Freedom of Movement clears any recorded slow.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class NatureEvents {

    /** Woodland Stride cancels the {@link DamageTypes#f_268469_} damage. */
    @SubscribeEvent
    public static void onAttacked(LivingAttackEvent event) {
        // Only server players are handled, so nothing runs for other entities or on the client.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The hit is cancelled only when the source matches this one damage type and the character
        // has Woodland Stride.
        if (event.getSource().m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268469_)
                && CharacterService.compiled(player).featuresOfType("pathcraft:woodland_stride").findAny().isPresent()) {
            event.setCanceled(true);
        }
    }

    /**
     * Clears the player's recorded slow at the START phase: Freedom of Movement clears any slow,
     * Woodland Stride only one taken inside the undergrowth.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Returning before the character lookup keeps most ticks cheap, since a recorded slow of
        // 1.0E-7 or less counts as none.
        if (event.phase != TickEvent.Phase.START
                || Undergrowth.stuck(event.player).m_82556_() <= 1.0E-7) return;
        CompiledCharacter c = CharacterService.compiled(event.player);
        // Freedom of Movement is checked first, so a character with both features always gets the
        // wider clear.
        if (c.featuresOfType("pathcraft:freedom_of_movement").findAny().isPresent()) {
            Undergrowth.freeAny(event.player);   // lifts every restraint, not only the plants
        } else if (c.featuresOfType("pathcraft:woodland_stride").findAny().isPresent()) {
            Undergrowth.free(event.player);      // undergrowth only
        }
    }

    private NatureEvents() {}
}
