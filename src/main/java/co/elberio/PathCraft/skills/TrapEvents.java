package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Trapfinding: once a second, trap blocks near a character with the
 * Trapfinding feature are marked with particles that only that player sees.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class TrapEvents {

    /** Blocks that count as traps. */
    public static final TagKey<Block> TRAPS = TagKey.m_203882_(Registries.f_256747_, java.util.Objects.requireNonNull(ResourceLocation.m_135820_("pathcraft:traps")));

    /** Trapfinding without a multiplier. */
    public static final int BASE_RADIUS = 6;

    /** Most traps marked at once, nearest first. */
    private static final int MAX_MARKED = 40;

    /** The radius this character sees traps at, or 0 without the feature. */
    public static int radius(CompiledCharacter c) {
        // Trap spotting needs Trapfinding itself. Spotter multipliers alone give 0.
        if (c.featuresOfType("pathcraft:trapfinding").findAny().isEmpty()) return 0;
        double m = c.featuresOfType("pathcraft:trap_spotter")
                .mapToDouble(f -> f.number("radius_multiplier", 1.0))
                .max().orElse(1.0);
        // The largest multiplier applies, but it never goes below 1. For example, 1.5 gives
        // round(9.0) = 9.
        return (int) Math.round(BASE_RADIUS * Math.max(1.0, m));
    }

    /**
     * The trap blocks within a sphere of the given radius, nearest first.
     * Only loaded positions are checked, so the scan never loads chunks.
     */
    public static List<BlockPos> trapsNear(ServerLevel level, BlockPos centre, int radius) {
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos p : BlockPos.m_121940_(
                centre.m_7918_(-radius, -radius, -radius),
                centre.m_7918_(radius, radius, radius))) {
            // Compares squared distances to keep a sphere rather than the whole cube.
            if (p.m_123331_(centre) > (double) radius * radius) continue;
            if (!level.m_46749_(p)) continue;
            if (level.m_8055_(p).m_204336_(TRAPS)) {
                out.add(p.m_7949_());
            }
        }
        out.sort(Comparator.comparingDouble(p -> p.m_123331_(centre)));
        // Returns a view of the nearest MAX_MARKED positions and not a separate list.
        return out.size() > MAX_MARKED ? out.subList(0, MAX_MARKED) : out;
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer sp)) return;
        // Runs on the player's own tick count, so each player is scanned once every 20 ticks.
        if (sp.f_19797_ % 20 != 0 || !(sp.m_9236_() instanceof ServerLevel level)) return;
        int radius = radius(CharacterService.compiled(sp));
        if (radius <= 0) return;
        for (BlockPos p : trapsNear(level, sp.m_20183_(), radius)) {
            // Sent to this player only, with the long-distance flag set.
            level.m_8624_(sp, ParticleTypes.f_123810_, true,
                    p.m_123341_() + 0.5, p.m_123342_() + 0.6, p.m_123343_() + 0.5,
                    3, 0.2, 0.2, 0.2, 0.01);
        }
    }

    private TrapEvents() {
    }
}
