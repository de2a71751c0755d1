/*
 * Draws one line of readings for a horse under the crosshair, for characters that have a
 * horse_sense feature. refresh stores whether the player's compiled character has such a feature.
 * draw checks that flag, the client player and level, and Readings.tooltipMod(), then looks for a
 * horse within REACH and draws its converted speed, jump and health.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.client.compat.Readings;
import co.elberio.PathCraft.rules.HorseSense;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** The Horse Sense line: speed, jump and health of the horse under the
 * crosshair, drawn below the crosshair for players with the feature. */
public final class MountReading {

    /** How far, in blocks, the crosshair looks for a horse. */
    private static final double REACH = 12.0D;

    /**
     * Written only by refresh and read by draw, so draw never has to look through the character's
     * features.
     */
    private static volatile boolean has;

    static void refresh(Player player) {
        has = CharacterService.compiled(player)
                .featuresOfType("pathcraft:horse_sense").findAny().isPresent();
    }

    /** The horse under the crosshair within reach, or null. */
    private static AbstractHorse looked(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        Vec3 from = player.m_146892_();
        Vec3 to = from.m_82549_(player.m_20154_().m_82490_(REACH));
        // Searches the segment from `from` out REACH blocks along m_20154_, in the player's box
        // stretched along that same vector and grown by 1. Only AbstractHorse entities for which
        // m_5833_ is false count, and the limit is REACH squared, 144.
        EntityHitResult hit = ProjectileUtil.m_37287_(player, from, to,
                player.m_20191_()
                        .m_82369_(player.m_20154_().m_82490_(REACH)).m_82400_(1.0D),
                entity -> entity instanceof AbstractHorse && !entity.m_5833_(), REACH * REACH);
        // Null when nothing was hit, so draw leaves the line out.
        return hit != null && hit.m_82443_() instanceof AbstractHorse horse ? horse : null;
    }

    static void draw(GuiGraphics g, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!has || minecraft.f_91074_ == null || minecraft.f_91073_ == null || Readings.tooltipMod()) {
            return;
        }
        AbstractHorse horse = looked(minecraft);
        if (horse == null) {
            return;
        }
        // Speed and jump pass the raw attribute values through HorseSense and show one decimal
        // place. The two health values use %.0f and so show no decimals. Locale.ROOT keeps the
        // decimal point the same in every locale.
        Component line = Component.m_237110_("pathcraft.hud.horse_sense", horse.m_5446_(),
                String.format(java.util.Locale.ROOT, "%.1f", co.elberio.PathCraft.rules.HorseSense.speed(
                        horse.m_21133_(Attributes.f_22279_))),
                String.format(java.util.Locale.ROOT, "%.1f", co.elberio.PathCraft.rules.HorseSense.jump(
                        horse.m_21133_(Attributes.f_22288_))),
                String.format(java.util.Locale.ROOT, "%.0f", horse.m_21223_()),
                String.format(java.util.Locale.ROOT, "%.0f", horse.m_21233_()));
        // The line is drawn centred on width / 2, 26 pixels below half the height.
        g.m_280653_(minecraft.f_91062_, line, width / 2, height / 2 + 26, 0xFFE8D8A0);
    }

    private MountReading() {
    }
}
