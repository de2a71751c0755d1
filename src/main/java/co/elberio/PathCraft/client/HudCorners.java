package co.elberio.PathCraft.client;

import co.elberio.PathCraft.rules.HudPosition;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Where each corner of the screen is already spoken for, so stacked elements never share a corner.
 */
final class HudCorners {
    /**
     * One running height per HudPosition, indexed by ordinal and cleared each frame by begin.
     */
    private static final int[] USED = new int[HudPosition.values().length];

    /** Forget the last frame's claims. */
    static void begin() {
        Arrays.fill(USED, 0);
    }

    /** How far down the screen the next element at this corner should start. */
    static int taken(Minecraft minecraft, HudPosition position) {
        return switch (position) {
            // The top-right corner starts below the effect icons and the top-left below the party
            // frames, then below anything already claimed there.
            case TOP_RIGHT -> effectsHeight(minecraft) + USED[position.ordinal()];
            case TOP_LEFT -> PartyFrames.height() + USED[position.ordinal()];
            default -> USED[position.ordinal()];
        };
    }

    /** Mark how much room an element took, so the next one stays clear of it. */
    static void add(HudPosition position, int height) {
        // Heights accumulate until the next begin.
        USED[position.ordinal()] += height;
    }

    private static int effectsHeight(Minecraft minecraft) {
        boolean helpful = false, harmful = false;
        for (MobEffectInstance effect : minecraft.f_91074_.m_21220_()) {
            if (effect.m_19575_()) {
                helpful |= effect.m_19544_().m_19486_();
                // Helpful and harmful effects are tracked separately, since each kind takes its
                // own row.
                harmful |= !effect.m_19544_().m_19486_();
            }
        }
        return HudPosition.effectsHeight(helpful, harmful);
    }

    private HudCorners() {}
}
