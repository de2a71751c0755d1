/*
 * Collects the features of every wondrous item slotted in the player's Curios inventory. For each
 * one it asks the item's kind for its features at the bonus read from that stack.
 */
package co.elberio.PathCraft.item;

import co.elberio.PathCraft.model.FeatureSpec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Features granted by wondrous items worn in Curios slots.
 */
public final class CurioFeatures {

    /** Everything the player's slotted wondrous items grant. */
    public static List<FeatureSpec> worn(Player player) {
        List<FeatureSpec> features = new ArrayList<>();
        // If the player has no Curios inventory, the list stays empty. Otherwise each matching
        // slot adds its features in turn, and duplicates are kept.
        CuriosApi.getCuriosInventory(player).ifPresent(curios ->
            curios.findCurios(stack -> stack.m_41720_() instanceof WondrousItem).forEach(result -> {
                WondrousItem item = (WondrousItem) result.stack().m_41720_();
                // The bonus is read from the slotted stack, so two copies with different bonuses
                // each add their own features.
                features.addAll(item.kind().features(item.bonus(result.stack())));
            }));
        return features;
    }

    private CurioFeatures() {}
}
