package co.elberio.PathCraft.client;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.client.compat.Readings;
import co.elberio.PathCraft.skills.CropStage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Green Eye: shows the growth stage of the crop the player is looking at, unless a tooltip mod is present.
 */
public final class GreenEye
{
    /**
     * Written by refresh and read by draw; false until refresh first runs.
     */
    private static volatile boolean has;

    /** Caches whether the player has a feature that grants the crop readout. */
    static void refresh(Player player)
    {
        // Either feature grants the readout.
        has = CharacterService.compiled(player).featuresOfType("pathcraft:green_eye").findAny().isPresent()
            || CharacterService.compiled(player).featuresOfType("pathcraft:crop_breeding_insight").findAny().isPresent();
    }

    /**
     * Draws the growth line centred just below the crosshair: green when ripe, grey while growing.
     */
    static void draw(GuiGraphics graphics, int width, int height)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        // The readout gives way to a tooltip mod when one is present.
        if (!has || minecraft.f_91073_ == null || Readings.tooltipMod())
        {
            return;
        }
        if (!(minecraft.f_91077_ instanceof BlockHitResult hit) || hit.m_6662_() != HitResult.Type.BLOCK)
        {
            return;
        }
        BlockState state = minecraft.f_91073_.m_8055_(hit.m_82425_());
        // Blocks that are not crops draw nothing.
        CropStage.of(state).ifPresent(stage ->
        {
            Component name = state.m_60734_().m_49954_();
            Component line = stage.ripe()
                ? Component.m_237110_("pathcraft.hud.green_eye.ripe", name)
                : Component.m_237110_("pathcraft.hud.green_eye.growing", name, stage.age(), stage.max());
            // Centred 14 pixels below the middle; colours are ARGB, fully opaque green when ripe,
            // light grey otherwise.
            graphics.m_280653_(minecraft.f_91062_, line, width / 2, height / 2 + 14,
                stage.ripe() ? 0xFF8FD35A : 0xFFE0E0E0);
        });
    }

    private GreenEye() {}
}
