// Stand-in for Minecraft 1.20.1: CrossbowItem.
package net.minecraft.world.item;

/**
 * Does not override the use duration, which vanilla sets to the crossbow's charge time plus 3
 * ticks.
 */
public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.CROSSBOW;
    }
}
