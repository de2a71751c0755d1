// Stand-in for the Curios API 5 (1.20.1): ICuriosItemHandler, an entity's curio slots.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;

/**
 * Declares only three of the real Curios handler's many methods.
 */
public interface ICuriosItemHandler {
    /** Puts a stack in a slot (identifier such as "ring", index within that slot type). */
    void setEquippedCurio(String identifier, int index, ItemStack stack);

    List<SlotResult> findCurios(Predicate<ItemStack> filter);

    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);
}
