/*
 * Scribes a magic missile scroll at an Arcane Forge: a forge block is placed, its block entity
 * opened as a menu, and paper and ten lapis put in. A button value comes from
 * ArcaneForgeMenu.button(index, option), which the menu checks against its options. A wrong value
 * is turned down. A right one with no levels starts nothing and spends nothing. With ten levels it
 * takes the option's lapis and levels, locks the item and, after the option's time, drops a
 * ScrollItem near the forge.
 */
package co.elberio.PathCraft.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.item.ScrollItem;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** A wizard scribes a scroll at the Arcane Forge: a menu button starts the job, which pays and delivers. */
class ArcaneForgeTest {

    @Test
    void scribeAScrollPaysLapisAndLevelsAndDropsTheScroll() {
        ServerPlayer wizard = Game.newPlayer("ForgeWizard");
        Game.as(wizard, "pathcraft character ForgeWizard build human wizard 9");
        BlockPos pos = new BlockPos(7000, 64, 0);
        wizard.m_9236_().m_46597_(pos, PathCraftForge.FORGE_BLOCK.get().m_49966_());
        wizard.m_5893_((ArcaneForgeBlockEntity) wizard.m_9236_().m_7702_(pos));
        ArcaneForgeMenu menu = (ArcaneForgeMenu) wizard.f_36096_;
        menu.m_38853_(0).m_5852_(new ItemStack(Items.f_42516_));
        menu.m_38853_(2).m_5852_(new ItemStack(Items.f_42534_, 10));

        List<ForgeOption> options = menu.options();
        // Scribe options are matched by id prefix, since the id goes on past the spell name.
        int index = options.indexOf(options.stream().filter(o -> o.id().startsWith("scribe:pathcraft:magic_missile:"))
                .findFirst().orElseThrow());
        // Flipping the top bit with ^ 0x80 gives a byte the menu must reject.
        ForgeOption missile = options.get(index);
        // The click packet carries the button id as one byte.
        assertFalse(menu.m_6366_(wizard, (byte) (ArcaneForgeMenu.button(index, missile) ^ 0x80)),
                "a click whose fingerprint does not match is turned down");
        // The right button, but the wizard has no levels yet.
        menu.m_6366_(wizard, (byte) ArcaneForgeMenu.button(index, missile));
        assertFalse(menu.working(), "no experience levels: refused");
        assertEquals(10, menu.lapis().m_41613_(), "a refusal spends nothing");

        // Ten levels, enough for the missile's cost in this test.
        wizard.f_36078_ = 10;
        menu.m_6366_(wizard, (byte) ArcaneForgeMenu.button(index, missile));
        assertTrue(menu.working());
        assertEquals(10 - missile.lapis(), menu.lapis().m_41613_());
        assertEquals(10 - missile.levels(), wizard.f_36078_);
        assertFalse(menu.m_38853_(0).m_8010_(wizard), "the worked item is locked in");
        // Seconds times 20 ticks, plus one so the last tick of the job has passed: a 5 second job
        // waits 101 ticks.
        Game.session().tick(missile.seconds() * 20 + 1);
        assertFalse(menu.working());
        assertTrue(menu.item().m_41619_(), "the paper is used up");
        // Looks for item entities within two blocks of the forge.
        List<ItemEntity> made = wizard.m_9236_().m_6443_(ItemEntity.class, new AABB(pos).m_82400_(2), e -> true);
        assertTrue(made.stream().anyMatch(e -> e.m_32055_().m_41720_() instanceof ScrollItem), "the scroll pops out");
        wizard.m_6915_();
    }
}
