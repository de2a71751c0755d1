/*
 * Shows the player's companions from the ClientCompanions cache and lets the player order all of
 * them or one at a time. Opening the screen sends a "list" request, and the tick hook sends
 * another every 20 ticks. build reads whatever the cache holds when it runs and turns each entry
 * into a choice line. Clicks send an "order" request through the COMPANION action: without an id
 * it goes to every companion, and with an id to that companion alone.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.network.SyncCompanionsPacket;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.components.Button;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Lists the player's companions and gives orders to all of them at once
 *  or to each one in turn. */
final class CompanionScreen extends PageScreen {

    /**
     * The position in this list sets the cycling order used by the per-companion lines: follow,
     * defend, stay, attack, and back to follow.
     */
    private static final List<String> ORDERS = List.of("follow", "defend", "stay", "attack");
    /**
     * Counts this screen's ticks and drives the periodic refresh below.
     */
    private int age;

    CompanionScreen() {
        super(Component.m_237115_("pathcraft.screen.companions"));
    }

    @Override
    protected void layout() {
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 50, f_96544_ - 24, 100, 18).m_253136_());
        // The first list request goes out as soon as the screen lays out, so the cache can be
        // filled before the first refresh.
        Actions.send(CharacterActions.Action.COMPANION, listRequest());
    }

    private static CompoundTag listRequest() {
        CompoundTag data = new CompoundTag();
        data.m_128359_("op", "list");
        return data;
    }

    /**
     * A null entry means the order is for every companion; only a non-null entry adds its id to
     * the request.
     */
    private static void give(String order, SyncCompanionsPacket.Entry only) {
        CompoundTag data = new CompoundTag();
        data.m_128359_("op", "order");
        data.m_128359_("order", order);
        if (only != null) data.m_128362_("id", only.id());
        Actions.send(CharacterActions.Action.COMPANION, data);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Starting from zero, this is true at ticks 10, 30, 50 and so on, so a refresh goes out
        // once every 20 ticks, half a period after opening.
        if (++age % 20 == 10)
            Actions.send(CharacterActions.Action.COMPANION, listRequest());
    }

    @Override
    protected void build() {
        List<SyncCompanionsPacket.Entry> companions = ClientCompanions.list();
        if (companions.isEmpty()) {
            page.dim(Component.m_237115_("pathcraft.screen.no_companions"));
            return;
        }

        page.heading(Component.m_237115_("pathcraft.screen.companions_all"));
        for (String order : ORDERS)
            page.choice(Component.m_237115_("pathcraft.companion.order." + order),
                            false, () -> give(order, null), null)
                    .detail(List.of(Component.m_237115_(
                            "pathcraft.companion.order." + order + ".desc")));

        page.blank().heading(Component.m_237115_("pathcraft.screen.companions_each"));
        for (SyncCompanionsPacket.Entry e : companions) {
            // A negative ticksLeft means no timer, so no time text. Minutes are rounded up: 1 tick
            // gives (1+1199)/1200 = 1, 1200 gives 1, and 1201 gives 2.
            String time = e.ticksLeft() >= 0
                    ? ", " + Component.m_237110_("pathcraft.screen.minutes_left",
                            (e.ticksLeft() + 1199) / 1200).getString() : "";
            Component line = Component.m_237113_(
                            e.name() + "  "
                                    + Component.m_237110_("pathcraft.screen.level_short",
                                            e.level()).getString() + "  "
                                    + Math.round(e.health()) + "/" + Math.round(e.maxHealth()) + "  ")
                    .m_7220_(Component.m_237115_("pathcraft.companion.order." + e.order()))
                    .m_7220_(Component.m_237113_(time));
            // The order is lower-cased before the lookup. An unknown order gives indexOf −1, which
            // is clamped to 0, so that companion cycles as if it were on "follow".
            int at = Math.max(0, ORDERS.indexOf(e.order().toLowerCase(Locale.ROOT)));
            // The first action moves to the next order and the second to the previous one. Adding
            // the list size keeps the modulo non-negative: at "follow" (0) the previous is
            // (0+4−1)%4 = 3, "attack".
            page.choice(line, false,
                            () -> give(ORDERS.get((at + 1) % ORDERS.size()), e),
                            () -> give(ORDERS.get((at + ORDERS.size() - 1) % ORDERS.size()), e))
                    .detail(List.of(Component.m_237110_("pathcraft.screen.companion_detail",
                            e.sort(), Math.round(e.cr() * 100.0) / 100.0)));
        }
        page.blank().dim(Component.m_237115_("pathcraft.screen.companions_hint"));
    }
}
