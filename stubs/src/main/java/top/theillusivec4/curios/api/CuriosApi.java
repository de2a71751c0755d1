// Stand-in for the Curios API 5 (1.20.1): CuriosApi, each entity's curio slots (present only while Curios is loaded).
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!ModList.get().isLoaded("curios")) return LazyOptional.empty();
        ICuriosItemHandler handler = INVENTORIES.computeIfAbsent(entity, Inventory::new);
        return LazyOptional.of(() -> handler);
    }

    /** The slots of one entity: identifier -> index -> stack. */
    private static final class Inventory implements ICuriosItemHandler {
        private final LivingEntity owner;
        private final Map<String, Map<Integer, ItemStack>> slots = new TreeMap<>();

        Inventory(LivingEntity owner) {
            this.owner = owner;
        }

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            slots.computeIfAbsent(identifier, k -> new TreeMap<>()).put(index, stack);
        }

        @Override
        public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
            List<SlotResult> found = new ArrayList<>();
            slots.forEach((id, stacks) -> stacks.forEach((index, stack) -> {
                // The cosmetic and visible flags are always false and true here, whereas Curios
                // takes them from the actual slot.
                if (filter.test(stack)) found.add(new SlotResult(new SlotContext(id, owner, index, false, true), stack));
            }));
            return found;
        }

        @Override
        public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
            return findCurios(filter).stream().findFirst();
        }
    }
}
