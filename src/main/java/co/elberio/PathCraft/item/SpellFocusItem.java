package co.elberio.PathCraft.item;

import net.minecraft.world.item.Item;

/**
 * A spell focus: the wand, staff, orb and tome. Casting recognises a focus by the item tag
 * {@code pathcraft:spell_focus} (CastService.SPELL_FOCUS), not by this class.
 */
public class SpellFocusItem extends Item {

    public SpellFocusItem() {
        super(new Item.Properties().m_41487_(1));
    }
}
