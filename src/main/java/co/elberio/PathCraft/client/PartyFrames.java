/*
 * Keeps the last synced party (members, leader and the name of a pending inviter) in volatile
 * fields that update replaces wholesale, and draws each member down the top-left corner as a name
 * line over a health bar. Because members is swapped for a fresh copy rather than changed in
 * place, draw walks one consistent snapshot even if an update arrives meanwhile. height reports
 * the same 20-pixel step per member that draw uses.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.network.SyncPartyPacket;
import co.elberio.PathCraft.rules.HudColour;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The party drawn in the top-left corner: a name line and a health bar for
 * each member.
 */
public final class PartyFrames {

    private static volatile List<SyncPartyPacket.Entry> members = List.of();
    private static volatile UUID leader = SyncPartyPacket.NO_LEADER;
    private static volatile String invitedBy = "";

    public static void update(List<SyncPartyPacket.Entry> list, UUID leader, String invitedBy) {
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list never
        // reach the frames.
        members = List.copyOf(list);
        PartyFrames.leader = leader;
        PartyFrames.invitedBy = invitedBy;
    }

    public static void clear() {
        update(List.of(), SyncPartyPacket.NO_LEADER, "");
    }

    /** Snapshots of the synced party state, including a pending invitation. */
    static List<SyncPartyPacket.Entry> members() {
        return members;
    }

    static UUID leader() {
        return leader;
    }

    static String invitedBy() {
        return invitedBy;
    }

    static int height() {
        // Matches the 20-pixel step draw advances by per member, e.g. three members take 60
        // pixels.
        return members.size() * 20;
    }

    static void draw(GuiGraphics g, Minecraft mc) {
        int y = 4;
        for (SyncPartyPacket.Entry member : members) {
            Component name = member.classId().isEmpty()
                    ? Component.m_237113_(member.name())
                    : Component.m_237110_("pathcraft.party.frame", member.name(),
                            Names.of("class", member.classId()), member.level());
            g.m_280430_(mc.f_91062_, name, 4, y, member.online() ? 0xFFFFFFFF : 0xFF777777);
            // The bar's inner width; the fraction below divides by maxHealth floored at 1 so a
            // zero max cannot divide by zero, then clamps to 0..1.
            int width = 70;
            // An offline member's bar shows empty rather than a stale number.
            double fraction = member.online()
                    ? Math.max(0.0, Math.min(1.0, member.health() / Math.max(1f, member.maxHealth()))) : 0;
            g.m_280509_(4, y + 10, 4 + width + 2, y + 15, 0xC0000000);
            // Above half is FULL, above a quarter LOW, otherwise EMPTY; e.g. 12 of 20 health gives
            // 0.6 and FULL, 4 of 20 gives 0.2 and EMPTY.
            int colour = Palette.of(fraction > 0.5 ? HudColour.FULL
                    : fraction > 0.25 ? HudColour.LOW : HudColour.EMPTY);
            // The fill starts one pixel inside the dark frame and is truncated, e.g. 0.6 of 70
            // fills 42 pixels.
            g.m_280509_(5, y + 11, 5 + (int) (width * fraction), y + 14, colour);
            y += 20;
        }
    }

    private PartyFrames() {}
}
