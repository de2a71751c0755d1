package co.elberio.PathCraft.client;

import co.elberio.PathCraft.config.PathCraftClientConfig;
import co.elberio.PathCraft.rules.NameplateMode;
import co.elberio.PathCraft.rules.NameplateRules;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Prefixes other players' name tags with their class glyph and level, as the
 * client's nameplate setting asks. Plates are kept per client, by entity id.
 */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class Nameplates {

    static final ResourceLocation FONT = new ResourceLocation("pathcraft", "classes");

    private record Plate(int level, String classId) {}

    /**
     * A concurrent map, so update, clear and onLeave can change plates while name tags are read
     * from it without extra locking.
     */
    private static final Map<Integer, Plate> PLATES = new ConcurrentHashMap<>();

    /** {@code level < 1} clears the player's plate. */
    public static void update(int playerId, int level, String classId) {
        // Any level below 1, zero included, drops the entry, so onNameTag finds no plate and
        // leaves the tag as it was.
        if (level < 1) {
            PLATES.remove(playerId);
        } else {
            PLATES.put(playerId, new Plate(level, classId));
        }
    }

    public static void clear() {
        PLATES.clear();
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        // Dropping the plate when the player leaves keeps the map from growing with players no
        // longer present; a later update puts it back.
        if (event.getLevel().f_46443_ && event.getEntity() instanceof Player player) {
            PLATES.remove(player.m_19879_());
        }
    }

    /** The glyph and/or "<n> " prefix for a name tag. Empty when the setting
     * shows neither, so the name renders as it would without it. */
    static MutableComponent front(NameplateMode mode, int level, String classId) {
        // Starts empty, so with neither part shown nothing is put in front of the name.
        MutableComponent out = Component.m_237119_();
        // An empty glyph, from the icon being off or from NameplateRules, adds neither the glyph
        // nor its trailing space.
        String glyph = mode.icon() ? NameplateRules.glyph(classId) : "";
        if (!glyph.isEmpty()) {
            out.m_7220_(Component.m_237113_(glyph)
                    .m_130948_(Style.f_131099_.m_131150_(FONT).m_131140_(ChatFormatting.WHITE))).m_130946_(" ");
        }
        if (mode.level()) {
            out.m_7220_(Component.m_237113_(String.valueOf(level)).m_130940_(ChatFormatting.GOLD)).m_130946_(" ");
        }
        return out;
    }

    /**
     * Prepends the plate to the name tag of any other player whose level the
     * setting shows.
     */
    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // The local player's own tag is never prefixed.
        if (!(event.getEntity() instanceof Player player) || player == mc.f_91074_) {
            return;
        }
        Plate plate = PLATES.get(player.m_19879_());
        NameplateMode mode = PathCraftClientConfig.NAMEPLATES.get();
        // With no plate, or a level the setting hides, the tag stays as the game built it.
        if (plate == null || !NameplateRules.shows(mode, plate.level())) {
            return;
        }
        // The prefix comes first and the original content is appended to it, giving glyph, then
        // "12 ", then the name.
        event.setContent(front(mode, plate.level(), plate.classId()).m_7220_(event.getContent()));
    }

    private Nameplates() {}
}
