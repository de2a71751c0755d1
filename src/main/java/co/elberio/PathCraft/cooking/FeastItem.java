/*
 * Holds one feast kind per item and turns it into block state when placed; the tooltip shows that
 * kind's text. The placing player's character decides the gourmet flag, so the same item can set
 * different states.
 */
package co.elberio.PathCraft.cooking;

import co.elberio.PathCraft.character.CharacterService;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A feast in hand, not yet put on the ground. Placing it sets the block's
 * kind, a full set of portions, and whether the placer cooks with Gourmet
 * Cooking.
 */
public final class FeastItem extends BlockItem {

    /**
     * Fixed when the item is built, so each kind needs its own item.
     */
    private final FeastBlock.Kind kind;

    public FeastItem(FeastBlock block, FeastBlock.Kind kind, Item.Properties properties) {
        super(block, properties);
        this.kind = kind;
    }

    public FeastBlock.Kind kind() {
        return kind;
    }

    @Override
    protected BlockState m_5965_(BlockPlaceContext context) {
        BlockState state = super.m_5965_(context);
        // A null state means the placement was refused; returning it keeps it refused.
        if (state == null) {
            return null;
        }
        // False on the client or with no player, so only a server player can place a gourmet
        // feast.
        boolean gourmet = context.m_43723_() instanceof ServerPlayer player
                && Kitchen.gourmet(CharacterService.compiled(player));
        return state
                .m_61124_(FeastBlock.KIND, kind)
                .m_61124_(FeastBlock.PORTIONS, 4)
                .m_61124_(FeastBlock.GOURMET, gourmet);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The key comes from the kind's lower-case name, so HASTE reads
        // "pathcraft.feast.haste.tooltip".
        tooltip.add(Component.m_237115_("pathcraft.feast." + kind.m_7912_() + ".tooltip")
                .m_130940_(ChatFormatting.GRAY));
    }
}
