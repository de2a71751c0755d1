package co.elberio.PathCraft.cooking;

import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * What a feast gives: Haste or Resistance for a while, twice as long from a
 * gourmet's feast; or, for the saturation kind, full hunger and saturation
 * and no effect.
 */
public final class Feasts {

    /** How long a feast's effect lasts without Gourmet Cooking, in ticks. */
    public static final int BUFF_TICKS = 6000;

    /** The effects a feast of this kind gives the eater. */
    public static List<MobEffectInstance> effects(FeastBlock.Kind kind, boolean gourmet) {
        // At 20 ticks a second, 6000 ticks is 5 minutes; a gourmet's 12000 is 10 minutes.
        int duration = gourmet ? BUFF_TICKS * 2 : BUFF_TICKS;
        return switch (kind) {
            // Amplifier 0 is the first level of the effect.
            case HASTE -> List.of(new MobEffectInstance(MobEffects.f_19598_, duration, 0));
            case RESISTANCE -> List.of(new MobEffectInstance(MobEffects.f_19606_, duration, 0));
            case SATURATION -> List.of();
        };
    }

    /** Whether a feast of {@code kind} gives this effect. */
    public static boolean gives(FeastBlock.Kind kind, MobEffect effect) {
        // Duration does not matter for the question, so the non-gourmet list is enough; a
        // saturation feast answers false for every effect.
        return effects(kind, false).stream()
                .anyMatch(e -> e.m_19544_() == effect);
    }

    /** Gives the feast to the eater; false, and nothing given, if a saturation feast finds them not hungry. */
    public static boolean give(Player player, FeastBlock.Kind kind, boolean gourmet) {
        if (kind == FeastBlock.Kind.SATURATION) {
            // Returning false here keeps the block's portion.
            if (!player.m_36324_().m_38721_()) {
                return false;
            }
            // Fixed values: the meal itself does not change how much is filled.
            player.m_36324_().m_38705_(20);
            player.m_36324_().m_38717_(20.0F);
            return true;
        }
        // Haste and resistance always count as given, even when the eater already has the effect.
        for (MobEffectInstance effect : effects(kind, gourmet)) {
            player.m_7292_(effect);
        }
        return true;
    }

    private Feasts() {}
}
