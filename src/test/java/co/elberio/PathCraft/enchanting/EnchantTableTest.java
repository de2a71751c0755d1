/*
 * Drives enchanting table actions through EnchantActionPacket as a client would: each packet is
 * encoded, decoded and handled with a server-bound context for the sender, then one tick passes.
 * openTable opens a table menu at a fixed spot holding ten lapis and an item to enchant. Without
 * the Spellcraft unlock a reroll does nothing. A level 20 wizard's reroll is ignored for a wrong
 * container id, and otherwise spends one lapis and changes the seed. A lock only takes an
 * enchantment shown in the chosen row, and sending the same lock again lifts it.
 */
package co.elberio.PathCraft.enchanting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.network.EnchantActionPacket;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import org.junit.jupiter.api.Test;

/** A skilled Spellcraft reader rerolls and locks enchanting table offers through EnchantActionPacket. */
class EnchantTableTest {

    /**
     * A fixed position apart from the ones other tests use; the ten lapis are what the reroll
     * checks count down from.
     */
    private static EnchantmentMenu openTable(ServerPlayer player) {
        BlockPos table = new BlockPos(6000, 64, 0);
        player.m_5893_(new SimpleMenuProvider((id, inventory, p) -> new EnchantmentMenu(id, inventory,
                ContainerLevelAccess.m_39289_(player.m_9236_(), table)), Component.m_237113_("Enchant")));
        EnchantmentMenu menu = (EnchantmentMenu) player.f_36096_;
        menu.m_38853_(1).m_5852_(new ItemStack(Items.f_42534_, 10));
        menu.m_38853_(0).m_5852_(new ItemStack(Items.f_42388_));
        Game.session().tick(1);
        return menu;
    }

    /** The packet as the client sends it: written, read back, handled for this sender. */
    private static void send(ServerPlayer sender, EnchantActionPacket packet) {
        // Going through encode and decode also checks the packet survives its own wire format.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        EnchantActionPacket.encode(packet, buf);
        EnchantActionPacket.handle(EnchantActionPacket.decode(buf),
                () -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
        // The caller's assertions come after this tick.
        Game.session().tick(1);
    }

    @Test
    void rerollSpendsLapisAndLockKeepsAShownEnchantment() {
        ServerPlayer plain = Game.newPlayer("EnchantPlain");
        EnchantmentMenu vanilla = openTable(plain);
        // The same reroll the sage sends, but the lapis stays at 10.
        send(plain, new EnchantActionPacket(vanilla.f_38840_, EnchantActionPacket.REROLL, 0, ""));
        assertEquals(10, vanilla.m_38853_(1).m_7993_().m_41613_(), "no Spellcraft unlock: vanilla table");
        plain.m_6915_();

        ServerPlayer sage = Game.newPlayer("EnchantSage");
        Game.as(sage, "pathcraft character EnchantSage build human wizard 20");
        EnchantmentMenu menu = openTable(sage);
        int seed = menu.m_39493_();
        // The menu id plus one stands for a stale container.
        send(sage, new EnchantActionPacket(menu.f_38840_ + 1, EnchantActionPacket.REROLL, 0, ""));
        assertEquals(10, menu.m_38853_(1).m_7993_().m_41613_(), "a stale container id is ignored");
        send(sage, new EnchantActionPacket(menu.f_38840_, EnchantActionPacket.REROLL, 0, ""));
        assertEquals(9, menu.m_38853_(1).m_7993_().m_41613_(), "a reroll costs lapis");
        assertNotEquals(seed, menu.m_39493_(), "and draws a new seed");

        // Takes the first line of the first offer that shows any, then finds that offer's row, so
        // the lock names a real row and enchantment.
        EnchantTable.Line shown = EnchantTable.shownTo(sage).stream().filter(o -> !o.lines().isEmpty())
                .findFirst().orElseThrow().lines().get(0);
        int row = EnchantTable.shownTo(sage).indexOf(EnchantTable.shownTo(sage).stream()
                .filter(o -> o.lines().contains(shown)).findFirst().orElseThrow());
        // An enchantment id not among the row's lines is refused.
        send(sage, new EnchantActionPacket(menu.f_38840_, EnchantActionPacket.LOCK, row, "minecraft:not_offered"));
        assertTrue(EnchantTable.lockOf(sage).isEmpty(), "only a shown enchantment can be locked");
        send(sage, new EnchantActionPacket(menu.f_38840_, EnchantActionPacket.LOCK, row, shown.enchantment()));
        assertEquals(shown.enchantment(), EnchantTable.lockOf(sage).orElseThrow().enchantment());
        send(sage, new EnchantActionPacket(menu.f_38840_, EnchantActionPacket.LOCK, row, shown.enchantment()));
        assertFalse(EnchantTable.lockOf(sage).isPresent(), "asking again lifts the lock");
        sage.m_6915_();
    }
}
