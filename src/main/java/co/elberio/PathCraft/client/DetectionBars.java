package co.elberio.PathCraft.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** While the local player sneaks, adds a small detection bar to the name
 *  tag of every entity with a recent reading from the server, with a '!'
 *  once the reading is full. Entities without a reading render as before. */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class DetectionBars {

    /** Segment count of the little bar. */
    private static final int SEGMENTS = 8;
    /** Readings older than this many ticks are ignored. */
    private static final long STALE_TICKS = 20;

    private record Reading(float fraction, long tick) {}

    /**
     * Keyed by entity id. update replaces every entry and clear drops them all.
     */
    private static final Map<Integer, Reading> READINGS = new HashMap<>();

    private DetectionBars() {}

    public static void clear() {
        READINGS.clear();
    }

    /** Replaces the whole set — a packet carries every tracked entity. */
    public static void update(int[] ids, float[] fractions) {
        Minecraft mc = Minecraft.m_91087_();
        // Readings are stamped 0 when no level is loaded.
        long now = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
        READINGS.clear();
        // ids and fractions are parallel; fractions must be at least as long as ids.
        for (int i = 0; i < ids.length; i++)
            READINGS.put(ids[i], new Reading(fractions[i], now));
    }

    public static MutableComponent bar(float fraction) {
        // The fraction is clamped to 0..1 before scaling to 8 segments: 0.5 fills 4, 0.55 fills 4
        // (4.4 rounds down), 1.3 fills 8.
        int filled = Math.round(Math.max(0f, Math.min(1f, fraction)) * SEGMENTS);
        // Colour uses the unclamped fraction: 1 or more is red, from 0.6 gold, below that yellow.
        ChatFormatting colour = fraction >= 1f ? ChatFormatting.RED
                : fraction >= 0.6f ? ChatFormatting.GOLD : ChatFormatting.YELLOW;
        return Component.m_237113_(fraction >= 1f ? "! " : "? ")
                .m_130940_(colour)
                .m_7220_(Component.m_237113_("\u2588".repeat(filled)).m_130940_(colour))
                .m_7220_(Component.m_237113_("\u2591".repeat(SEGMENTS - filled))
                        .m_130940_(ChatFormatting.DARK_GRAY));
    }

    /** LOW priority so other handlers set the tag before the bar is added. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onNameTag(RenderNameTagEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || !mc.f_91074_.m_6144_()) return;

        Reading reading = READINGS.get(event.getEntity().m_19879_());
        if (reading == null) return;
        // A reading over 20 ticks old is ignored, so the bar disappears about a second after the
        // server stops reporting the entity.
        if (mc.f_91073_.m_46467_() - reading.tick() > STALE_TICKS) return;
        // Near-zero readings add no bar at all.
        if (reading.fraction() < 0.02f) return;

        // If the tag is already forced visible, keep its content and add
        // the bar after it; otherwise the tag shows only the bar.
        MutableComponent content = event.getResult() == Event.Result.ALLOW
                ? event.getContent().m_6881_().m_130946_(" ") : Component.m_237119_();
        event.setContent(content.m_7220_(bar(reading.fraction())));
        // ALLOW forces the tag to render even when it would be hidden, so the bar shows.
        event.setResult(Event.Result.ALLOW);
    }
}
