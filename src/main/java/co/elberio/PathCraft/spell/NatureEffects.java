/*
 * Spell effects drawn from nature: handing items to the caster, growing plants as bone meal would,
 * and a lightning bolt at the point the caster looks at. Each returns whether it did anything.
 * plantGrowth refuses outright when SpellEffects.mayChangeBlocks is false, while strike still
 * spawns the bolt but only as a visual.
 */
package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.model.FeatureSpec;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

final class NatureEffects {
    /** Gives the caster the configured item (sweet berries by default), optionally
     *  as a potion, plus any listed extra items. */
    static boolean createItem(SpellEffects.Context ctx, FeatureSpec effect) {
        // Extras are handed out only after the first item succeeds, so an unknown first item id
        // ends the effect with nothing given.
        boolean acted = giveItem(ctx, effect);
        if (!acted) return false;
        // extra items listed alongside the first
        if (effect.params().has("extra") && effect.params().get("extra").isJsonArray())
            for (JsonElement more : effect.params().getAsJsonArray("extra"))
                if (more.isJsonObject())
                    giveItem(ctx, new FeatureSpec(
                            effect.type(), more.getAsJsonObject()));
        ctx.level().m_8767_(ParticleTypes.f_123748_, ctx.caster().m_20185_(),
                ctx.caster().m_20186_() + 1.0, ctx.caster().m_20189_(), 8, 0.4, 0.5, 0.4, 0.0);
        return true;
    }

    private static boolean giveItem(SpellEffects.Context ctx, FeatureSpec effect) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(
                effect.string("item").orElse("minecraft:sweet_berries")));
        if (item == null) return false;
        // Example: count 1, per_levels 4 and caster level 10 give 1 + 10 / 4 = 3 items; per_levels
        // of 0 or below adds nothing and avoids dividing by zero.
        int count = effect.integer("count", 1)
                + (effect.integer("per_levels", 0) > 0
                    ? ctx.casterLevel() / effect.integer("per_levels", 1) : 0);
        ItemStack stack = new ItemStack(
                item, Math.min(count, effect.integer("max", 64)));
        effect.string("potion").map(id -> ForgeRegistries.POTIONS.getValue(
                ResourceLocation.m_135820_(id))).ifPresent(p ->
                PotionUtils.m_43549_(stack, p));
        ItemHandlerHelper.giveItemToPlayer(ctx.caster(), stack);
        return true;
    }

    /**
     * Plant Growth: up to {@code max_blocks} of the nearest growable plants in the
     * radius (grass blocks excluded) each get one bone meal step.
     */
    static boolean plantGrowth(SpellEffects.Context ctx, FeatureSpec effect) {
        if (!SpellEffects.mayChangeBlocks(ctx)) return false;
        int radius = (int) Math.ceil(effect.number("radius_blocks", 15));
        BlockPos centre = ctx.caster().m_20183_();
        List<BlockPos> targets = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(
                centre.m_7918_(-radius, -3, -radius), centre.m_7918_(radius, 3, radius))) {
            // Trims the box, which spans 3 blocks above and below, to a sphere by squared
            // distance.
            if (pos.m_123331_(centre) > (double) radius * radius) continue;
            var state = ctx.level().m_8055_(pos);
            // The position is copied because the iterated positions are one reused mutable object;
            // candidates must take bone meal now, not be grass blocks and be placeable by the
            // caster.
            if (state.m_60734_() instanceof BonemealableBlock grow
                    && grow.m_7370_(ctx.level(), pos, state, false)
                    && !(state.m_60734_() instanceof GrassBlock)
                    && SpellEffects.mayPlace(ctx, pos)) targets.add(pos.m_7949_());
        }
        // Nearest first, so the max_blocks cap (default 100) keeps the closest plants: 150
        // candidates grow only the nearest 100.
        targets.sort(Comparator.comparingDouble(p -> p.m_123331_(centre)));
        int grown = 0;
        for (BlockPos pos : targets.subList(0,
                Math.min(targets.size(), effect.integer("max_blocks", 100)))) {
            // grow each plant as a use of bone meal would
            if (BoneMealItem.m_40627_(
                    new ItemStack(Items.f_42499_),
                    ctx.level(), pos)) {
                ctx.level().m_46796_(1505, pos, 0); // bone meal particles
                grown++;
            }
        }
        // Only plants that actually grew count; if every attempt fails the effect reports false.
        return grown > 0;
    }

    /** Call Lightning where the caster looks: at a hit creature, or above a hit block. */
    static boolean callLightning(SpellEffects.Context ctx, FeatureSpec effect) {
        HitResult hit = SpellTargeting.pick(ctx.caster(), ctx.range());
        // A miss spawns no bolt; an entity hit strikes at the creature's position, a block hit at
        // the block above it so the bolt lands on top.
        if (hit.m_6662_() == HitResult.Type.MISS) return false;
        Vec3 at = hit instanceof EntityHitResult e
                ? e.m_82443_().m_20182_()
                : hit instanceof BlockHitResult b
                    ? Vec3.m_82539_(b.m_82425_().m_7494_()) : hit.m_82450_();
        return strike(ctx, at);
    }

    /** A bolt at a point, credited to the caster; only visual where the spell may not
     *  change blocks. */
    static boolean strike(SpellEffects.Context ctx, Vec3 at) {
        LightningBolt bolt =
                EntityType.f_20465_.m_20615_(ctx.level());
        // Creation can yield null; then nothing spawns and the strike reports false.
        if (bolt == null) return false;
        bolt.m_20219_(at);
        bolt.m_20879_(ctx.caster());
        bolt.m_20874_(!SpellEffects.mayChangeBlocks(ctx));
        ctx.level().m_7967_(bolt);
        return true;
    }

    private NatureEffects() {}
}
