/*
 * Sets up a level 5 alchemist, places the lab block and opens its block entity for the player. It
 * fills the first two menu slots, then sends the acid flask's button id the way a screen click
 * arrives, expecting the menu to start working.
 */
package co.elberio.PathCraft.alchemy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import co.elberio.PathCraft.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** An alchemist brews at the alchemist's lab through the menu button the screen sends. */
class AlchemyLabTest {

    @Test
    void aLabButtonClickStartsTheBrew() {
        ServerPlayer alchemist = Game.newPlayer("LabAlchemist");
        Game.as(alchemist, "pathcraft character LabAlchemist build human alchemist 5");
        BlockPos pos = new BlockPos(3100, 64, 0);
        alchemist.m_9236_().m_46597_(pos, PathCraftAlchemy.LAB_BLOCK.get().m_49966_());
        // The next line reads this back as the player's open container, so the cast to
        // AlchemyLabMenu holds only if opening the lab opened its own menu.
        alchemist.m_5893_((AlchemyLabBlockEntity) alchemist.m_9236_().m_7702_(pos));
        AlchemyLabMenu menu = (AlchemyLabMenu) alchemist.f_36096_;
        menu.m_38853_(0).m_5852_(new ItemStack(Items.f_42590_));
        menu.m_38853_(1).m_5852_(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "spider_eye"))));
        List<AlchemyLogic.Option> options = menu.options();
        // The acid flask's place in the option list is looked up by recipe id, and that index
        // together with the recipe is what AlchemyLabMenu.button turns into the id.
        int index = options.indexOf(options.stream().filter(o -> o.recipe().id().equals("pathcraft:acid_flask"))
                .findFirst().orElseThrow());
        // The click packet carries the button id as one byte.
        menu.m_6366_(alchemist, (byte) AlchemyLabMenu.button(index, options.get(index).recipe()));
        assertTrue(menu.working(), "the flask of acid is brewing");
        alchemist.m_6915_();
    }
}
