/*
 * A global loot modifier that appends MagicLoot's chest roll to whatever a matched table
 * generates. It uses the loot origin to find the chest's position and whether it is locked. The
 * codec reads only the shared loot conditions, and codec() returns the entry registered in
 * PathCraftLoot.
 */
package co.elberio.PathCraft.loot;

import co.elberio.PathCraft.world.Locks;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/** Attaches {@link MagicLoot} to matched loot tables as they generate. */
public final class MagicLootModifier extends LootModifier {

    /**
     * Memoized, so the codec is built once, on first use.
     */
    public static final Supplier<Codec<MagicLootModifier>> CODEC = Suppliers.memoize(() -> RecordCodecBuilder.create(inst -> codecStart(inst)
            .apply(inst, MagicLootModifier::new)));

    public MagicLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // Loot with no origin or no queried table id passes through unchanged.
        Vec3 origin = context.m_78953_(LootContextParams.f_81460_);
        if (origin == null || context.getQueriedLootTableId() == null) {
            return loot;
        }
        BlockPos pos = BlockPos.m_274446_(origin);
        boolean locked = Locks.lockedAt(context.m_78952_(), pos);
        // The table id string decides the structure CR, and the magic items are added after the
        // table's own loot.
        loot.addAll(MagicLoot.forChest(context.m_78952_(), pos, context.getQueriedLootTableId().toString(), locked, context.m_230907_()));
        return loot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return PathCraftLoot.MAGIC_LOOT.get();
    }
}
