// Stand-in for Minecraft Forge 47 (1.20.1): TierSortingRegistry, the vanilla tiers in order; a block that needs a
// higher tier's tag cannot be harvested with a lower tier.
package net.minecraftforge.common;

import java.util.List;

import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.state.BlockState;

public class TierSortingRegistry {
    /**
     * The order is fixed, whereas Forge lets mods insert their own tiers with registerTier.
     */
    private static final List<Tier> SORTED = List.of(Tiers.WOOD, Tiers.GOLD, Tiers.STONE, Tiers.IRON, Tiers.DIAMOND, Tiers.NETHERITE);

    public static boolean isCorrectTierForDrops(Tier tier, BlockState state) {
        int at = SORTED.indexOf(tier);
        if (at < 0) {
            for (Tier other : SORTED) {
                if (other.m_6604_() > tier.m_6604_() && other.getTag() != null && state.m_204336_(other.getTag())) return false;
            }
            return true;
        }
        for (int i = at + 1; i < SORTED.size(); i++) {
            Tier higher = SORTED.get(i);
            if (higher.getTag() != null && state.m_204336_(higher.getTag())) return false;
        }
        return true;
    }
}
