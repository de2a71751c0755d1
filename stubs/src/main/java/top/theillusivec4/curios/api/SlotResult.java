// Stand-in for the Curios mod API: SlotResult, declared as the mod calls it.
package top.theillusivec4.curios.api;

public record SlotResult(top.theillusivec4.curios.api.SlotContext slotContext, net.minecraft.world.item.ItemStack stack) {
}
