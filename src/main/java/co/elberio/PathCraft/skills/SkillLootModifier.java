package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.party.TeamCrews;
import co.elberio.PathCraft.rules.TradeLoot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * Global loot modifier for the loot-affecting skill features: {@code pathcraft:double_catch} copies a
 * fishing catch, {@code pathcraft:better_barter} adds an extra piglin barter roll,
 * {@code pathcraft:bountiful} adds bonus drops from certain blocks, {@code pathcraft:rich_vein} grows
 * ore drops, and the farmer skill changes crop yields.
 */
public final class SkillLootModifier extends LootModifier {
    /**
     * Memoized so the codec is built once, on first use. It carries only the loot conditions, so
     * this modifier has no settings of its own.
     */
    public static final Supplier<Codec<SkillLootModifier>> CODEC = Suppliers.memoize(() -> RecordCodecBuilder.create(inst -> codecStart(inst)
            .apply(inst, SkillLootModifier::new)));

    public SkillLootModifier(LootItemCondition[] conditions) { super(conditions); }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        BlockState state = context.m_78953_(LootContextParams.f_81461_);
        // Either parameter may be absent from the loot context. Every branch below tests it before
        // use.
        Entity entity = context.m_78953_(LootContextParams.f_81455_);
        // Fishing: only a catch reeled in by a server player counts.
        if (!loot.isEmpty() && entity instanceof FishingHook hook
                && hook.m_37168_() instanceof ServerPlayer angler) {
            // Fishing and bartering return early, so a catch or a barter never also gets the
            // block-break changes below.
            doubleCatch(loot, context, angler);
            return loot;
        }
        // Piglin barter: attributed to the nearest player within reach of the piglin.
        if (entity instanceof Piglin piglin
                && context.getQueriedLootTableId() != null
                && context.getQueriedLootTableId().equals(BARTER)
                && context.m_78952_().m_45930_(piglin, BARTER_REACH) instanceof ServerPlayer trader) {
            betterBarter(loot, context, trader);
            return loot;
        }
        // Runs before the empty-loot check below, so Bountiful can add to an otherwise empty drop.
        // Whatever it adds is already in the loot when Rich Vein or the harvest change runs.
        if (state != null && entity instanceof ServerPlayer farmer) {
            bountiful(loot, context, farmer, state);
        }
        // Blocks broken by a player: ores get Rich Vein, mature crops get the harvest change.
        if (!loot.isEmpty() && state != null && entity instanceof ServerPlayer quarrier) {
            // Ores and crops are exclusive here: an ore never gets the harvest change.
            if (state.m_204336_(Tags.Blocks.ORES)) {
                // richVein grows the first stack, so it relies on this branch having checked that
                // the loot is not empty.
                richVein(loot, context, quarrier);
            } else if (state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state)) {
                harvest(loot, context, quarrier, crop);
            }
        }
        return loot;
    }

    /** Double Catch: with the highest compiled chance, copies every stack of the catch. */
    private static void doubleCatch(ObjectArrayList<ItemStack> loot, LootContext context, ServerPlayer angler) {
        // With no double_catch feature the chance is 0.0, and the short-circuit below then draws
        // no random number.
        double chance = CharacterService.compiled(angler).featuresOfType("pathcraft:double_catch")
                .mapToDouble(f -> f.number("chance", 0.0)).max().orElse(0.0);
        if (chance > 0 && context.m_230907_().m_188500_() < chance) {
            // The copies are gathered in a separate list first, because adding to loot while
            // forEach walks it would modify the list being iterated. For example, a catch of two
            // stacks becomes four.
            ObjectArrayList<ItemStack> twins = new ObjectArrayList<>();
            loot.forEach(drop -> twins.add(drop.m_41777_()));
            loot.addAll(twins);
        }
    }

    /** The piglin barter loot table id. */
    private static final ResourceLocation BARTER = BuiltInLootTables.f_78738_;
    /** How far a player may be from the piglin to be credited with the barter. */
    private static final double BARTER_REACH = 16.0;

    /** Better Barter: with the highest compiled chance, rolls the barter table once more into the loot.
     *  Returns whether the extra roll happened. */
    public static boolean betterBarter(ObjectArrayList<ItemStack> loot, LootContext context, ServerPlayer trader) {
        double chance = CharacterService.compiled(trader).featuresOfType("pathcraft:better_barter")
                .mapToDouble(f -> f.number("chance", 0.0)).max().orElse(0.0);
        // As with Double Catch, no feature or a zero chance returns false without a random draw. A
        // draw of 0.3 against a chance of 0.25 also returns false.
        if (chance <= 0 || context.m_230907_().m_188500_() >= chance) return false;
        // The extra roll reuses this loot context and appends each stack it yields after the
        // original barter result.
        context.m_78952_().m_7654_().m_278653_().m_278676_(BARTER).m_79131_(context, loot::add);
        return true;
    }

    /** Bountiful: the first compiled {@code pathcraft:bountiful} feature may add an extra item when
     *  certain blocks break. Skipped for the excluded tool item or a tool with the excluded enchantment. */
    private static void bountiful(ObjectArrayList<ItemStack> loot, LootContext context, ServerPlayer farmer, BlockState state) {
        Optional<FeatureSpec> found = CharacterService.compiled(farmer)
                .featuresOfType("pathcraft:bountiful").findFirst();
        if (found.isEmpty()) return;
        // A null tool skips the exclusion check, so the bonus still applies.
        ItemStack tool = context.m_78953_(LootContextParams.f_81463_);
        if (tool != null && (tool.m_150930_(Items.f_42574_)
                || EnchantmentHelper.getTagEnchantmentLevel(Enchantments.f_44985_, tool) > 0)) return;
        // Defaults when the feature omits the key: chance 0.15 here, and leaf_chance 0.05 for the
        // leaf branch.
        double chance = found.get().number("chance", 0.15);
        // In each branch the block test comes before the random draw, so a non-matching block uses
        // no random number. At most one item is added per break, and the crop branch also needs
        // the crop mature.
        if (state.m_60713_(Blocks.f_50249_) && state.m_60734_() instanceof CropBlock crop
                && crop.m_52307_(state) && context.m_230907_().m_188500_() < chance) {
            loot.add(new ItemStack(Items.f_42677_));
        } else if (state.m_60713_(Blocks.f_50186_) && context.m_230907_().m_188500_() < chance) {
            loot.add(new ItemStack(Items.f_42546_));
        } else if ((state.m_60713_(Blocks.f_50050_) || state.m_60713_(Blocks.f_50055_))
                && context.m_230907_().m_188500_() < found.get().number("leaf_chance", 0.05)) {
            loot.add(new ItemStack(Items.f_42436_));
        }
    }

    /** Rich Vein: the chance grows with mining ranks; on success the first drop stack grows by one.
     *  Skipped for a tool with the same excluded enchantment as {@link #bountiful}. */
    private static void richVein(ObjectArrayList<ItemStack> loot, LootContext context, ServerPlayer quarrier) {
        ItemStack moreTool = context.m_78953_(LootContextParams.f_81463_);
        // Same enchantment exclusion as Bountiful, but the excluded tool item does not stop Rich
        // Vein.
        if (moreTool != null && EnchantmentHelper.getTagEnchantmentLevel(Enchantments.f_44985_, moreTool) > 0) {
            return;
        }
        CompiledCharacter compiled = CharacterService.compiled(quarrier);
        // The best chance among all compiled Rich Vein features.
        double chance = compiled.featuresOfType("pathcraft:rich_vein")
                .mapToDouble(f -> TradeLoot.richVeinChance(
                        f.number("chance", 0.0), f.number("per_rank", 0.0),
                        compiled.skillRanks(SkillService.MINING)))
                .max().orElse(0.0);
        // Adds one to the first stack whatever its item, so 2 become 3. With no feature the chance
        // stays 0.0 and nothing grows.
        if (chance > 0 && context.m_230907_().m_188500_() < chance) loot.get(0).m_41769_(1);
    }

    /** Crop yield: the farmer skill rate times the team harvest factor may add one item to, or take one
     *  from, the largest produce stack. Taking never leaves the produce at zero. */
    private static void harvest(ObjectArrayList<ItemStack> loot, LootContext context, ServerPlayer quarrier, CropBlock crop) {
        // The seed item as the crop block itself reports it. Drops are matched against it by item
        // identity.
        Item seed = crop.m_7397_(quarrier.m_9236_(), BlockPos.f_121853_, crop.m_49966_()).m_41720_();
        // The produce is the first drop that is neither the seed nor the Bountiful crop bonus; when
        // no such drop exists, the seed is the produce.
        Item cropItem = loot.stream().map(ItemStack::m_41720_)
                .filter(item -> item != seed && item != Items.f_42677_).findFirst().orElse(seed);
        // Total produce count and its largest stack, which takes the change.
        ItemStack slot = null;
        int total = 0;
        // On a tie the earlier stack stays chosen. Counts 2, 3, 3 give a total of 8 and pick the
        // first stack of 3.
        for (ItemStack stack : loot) {
            if (stack.m_41720_() == cropItem) {
                total += stack.m_41613_();
                if (slot == null || stack.m_41613_() > slot.m_41613_()) slot = stack;
            }
        }
        // No produce stack means there is nothing to change.
        if (slot == null) return;
        // Both factors multiply: a rate of 1.2 and a team factor of 1.5 pass 1.8 to harvestChange.
        double multiplier = SkillService.rate(quarrier, SkillService.FARMER, "pathcraft:crop_yield")
                * TeamCrews.harvestFactor(quarrier);
        // One random draw per mature crop break. Only the sign of the result is used, so at most
        // one item is added or removed.
        int change = TradeLoot.harvestChange(multiplier, context.m_230907_().m_188500_());
        if (change > 0) {
            slot.m_41769_(1);
        } else if (change < 0 && total > 1) {
            // The total > 1 test means the last produce item is never taken. With two stacks of 1,
            // the chosen one empties and is removed, leaving the other.
            slot.m_41774_(1);
            if (slot.m_41619_()) loot.remove(slot);
        }
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() { return CODEC.get(); }
}
