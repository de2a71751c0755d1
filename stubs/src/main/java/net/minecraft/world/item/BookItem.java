// Stand-in for Minecraft 1.20.1: BookItem, the plain book an enchanting table turns into an enchanted book.
package net.minecraft.world.item;

public class BookItem extends Item {
    public BookItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return stack.m_41613_() == 1;
    }

    @Override
    public int m_6473_() {
        return 1;
    }
}
