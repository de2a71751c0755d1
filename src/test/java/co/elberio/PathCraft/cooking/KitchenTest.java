/*
 * Drives the cooking hooks on a live server: a result is put into a player's menu, one tick lets
 * the mod act, and the stack left there shows the outcome. A level 10 bard's bread gets the chef's
 * mark and the hearty flag. Eating it, posted as a finish-use event, raises saturation and gives a
 * hurt eater regeneration. A level 1 fighter gets no feast, with a message naming it, and leaves
 * bread unmarked.
 */
package co.elberio.PathCraft.cooking;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** A skilled cook's crafted meals carry a chef's mark that feeds more; feasts need the Feast unlock. */
class KitchenTest {

    /**
     * Returns whatever is in the menu's first slot after one tick, so a refused recipe shows up as
     * an empty stack rather than the item passed in.
     */
    private static ItemStack craft(ServerPlayer player, ItemStack result) {
        player.f_36095_.m_38853_(0).m_5852_(result);
        Game.session().tick(1);
        return player.f_36095_.m_38853_(0).m_7993_();
    }

    @Test
    void cooksMarkMealsAndMarkedMealsFeedMore() {
        ServerPlayer cook = Game.newPlayer("KitchenCook");
        Game.as(cook, "pathcraft character KitchenCook build human bard 10");
        ItemStack bread = craft(cook, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("bread"))));
        assertTrue(ChefFood.marked(bread) && ChefFood.percent(bread) > 0, "a crafted meal takes the cook's mark");
        assertTrue(ChefFood.hearty(bread), "ten ranks of cooking make hearty meals");

        ServerPlayer eater = Game.newPlayer("KitchenEater");
        // Health 10 makes the eater count as hurt, which the regeneration check needs.
        eater.m_21153_(10F);
        float before = eater.m_36324_().m_38722_();
        // Posts the finish event directly instead of eating, so the mod's listener alone decides
        // the extra food; the last argument is the empty stack.
        MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(eater, bread, 0, ItemStack.f_41583_));
        assertTrue(eater.m_36324_().m_38722_() > before, "the mark adds saturation");
        assertTrue(eater.m_21023_(MobEffects.f_19605_), "a hearty meal regenerates a hurt eater");

        ServerPlayer plain = Game.newPlayer("KitchenPlain");
        Game.as(plain, "pathcraft character KitchenPlain build human fighter 1");
        // Takes whichever feast item the map yields first; the test relies on every feast needing
        // the Feast unlock.
        ItemStack feast = craft(plain, new ItemStack(PathCraftCooking.FEAST_ITEMS.values().iterator().next().get()));
        assertTrue(feast.m_41619_(), "a feast can't be made without the Feast unlock");
        assertTrue(plain.actionBar.getString().toLowerCase().contains("feast"), plain.actionBar.getString());
        assertFalse(ChefFood.marked(craft(plain, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("bread"))))),
                "an unskilled cook leaves no mark");
        // Empties both menus' first slots so the bread doesn't stay behind for later tests on the
        // shared server.
        plain.f_36095_.m_38853_(0).m_5852_(ItemStack.f_41583_);
        cook.f_36095_.m_38853_(0).m_5852_(ItemStack.f_41583_);
    }
}
