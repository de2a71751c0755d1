package co.elberio.PathCraft.item;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.skills.SkillService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Appraiser: extra tooltip lines showing an item's remaining durability and its prior anvil work.
 */
public final class Appraisal {

    public static final String APPRAISER = "pathcraft:appraiser";

    public static boolean appraises(Player player) {
        // Appraisal applies only while the unlock is present.
        return SkillService.unlock(CharacterService.compiled(player), APPRAISER).isPresent();
    }

    /** Zero lines when there is nothing worth reading, never a tooltip of blanks. */
    public static List<Component> lines(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // An empty stack gives an empty list, never null.
        if (stack.m_41619_()) return lines;

        if (stack.m_41763_()) {
            // A maximum of 250 with 40 damage shows 210 of 250.
            int left = stack.m_41776_() - stack.m_41773_();
            lines.add(Component.m_237110_("pathcraft.appraiser.durability", left, stack.m_41776_()));
        }

        // Shown even at zero for anything an anvil could have worked on.
        int penalty = AnvilEvents.penalty(stack);
        if (penalty > 0 || stack.m_41763_() || stack.m_41793_()) {
            lines.add(Component.m_237110_("pathcraft.appraiser.prior_work", penalty));
        }

        return lines;
    }

    private Appraisal() {}
}
