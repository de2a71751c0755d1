package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.astral.AstralBlocks;
import co.elberio.PathCraft.astral.AstralLiningBlock;
import co.elberio.PathCraft.model.FeatureSpec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Block-manipulation spell effects: temporary blocks, carving, stone
 * shaping, walls, transmutation, zones, earth moving and cages. The shared
 * helpers (targeting, the mutation guard, {@link Zones}) live elsewhere and
 * this class leans on them.
 */
final class BlockEffects {

    private static final TagKey<Block> IMMUTABLE = TagKey.m_203882_(Registries.f_256747_,
        ResourceLocation.m_135820_("pathcraft:spell_immutable"));

    private record Spot(BlockPos pos, Direction face) {
    }

    private static Optional<Spot> aim(SpellEffects.Context ctx) {
        HitResult hit = SpellTargeting.pick(ctx.caster(), ctx.range());
        if (hit instanceof BlockHitResult bh && bh.m_6662_() == HitResult.Type.BLOCK) {
            return Optional.of(new Spot(bh.m_82425_().m_121945_(bh.m_82434_()), bh.m_82434_()));
        }
        if (hit instanceof EntityHitResult eh) {
            // Entity hits always report UP as the face.
            return Optional.of(new Spot(eh.m_82443_().m_20183_(), Direction.UP));
        }
        // Misses and any other hit kind give empty, so every caller returns false without touching
        // the level.
        return Optional.empty();
    }

    /**
     * An unknown id yields empty rather than a default block, and placeTemp, wall and cage then
     * return false.
     */
    private static Optional<Block> block(FeatureSpec effect, String key, String fallback) {
        ResourceLocation id = ResourceLocation.m_135820_(effect.string(key).orElse(fallback));
        return id != null && ForgeRegistries.BLOCKS.containsKey(id) ? Optional.of(ForgeRegistries.BLOCKS.getValue(id)) : Optional.empty();
    }

    private static long ticks(SpellEffects.Context ctx, FeatureSpec effect) {
        // Worked example: seconds 2 and seconds_per_cl 0.5 at caster level 6 give (2 + 3) * 20 =
        // 100 ticks. The result never drops below 20 ticks, even when both keys are absent.
        return Math.max(20L, Math.round((effect.number("seconds", 0.0) + effect.number("seconds_per_cl", 0.0) * ctx.casterLevel()) * 20.0));
    }

    /** Blocks spells must never change: anything in the spell_immutable tag. */
    static boolean immutable(BlockState state) {
        return state.m_204336_(IMMUTABLE);
    }

    /**
     * Honours block protection by posting a vanilla break event that other
     * mods may cancel. Callers must check this BEFORE destroying anything.
     */
    static boolean mayBreak(SpellEffects.Context ctx, BlockPos pos) {
        // post returns true when a listener cancels the event, so the negation means true only
        // when no protection objected.
        return !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(ctx.level(), pos, ctx.level().m_8055_(pos), ctx.caster()));
    }

    /**
     * A block is spell-workable when it is in the allowed tag, not immutable,
     * has no block entity and is not unbreakable.
     */
    private static boolean workable(SpellEffects.Context ctx, BlockPos pos, TagKey<Block> allowed) {
        BlockState state = ctx.level().m_8055_(pos);
        return state.m_204336_(allowed) && !state.m_204336_(IMMUTABLE)
            && ctx.level().m_7702_(pos) == null && state.m_60800_(ctx.level(), pos) >= 0f;
    }

    /**
     * The "blocks" key overrides the default tag. A tag id with no entries matches no block, so
     * every cell is unworkable and the spell does nothing.
     */
    private static TagKey<Block> tag(FeatureSpec effect, String fallback) {
        return TagKey.m_203882_(Registries.f_256747_, ResourceLocation.m_135820_(effect.string("blocks").orElse(fallback)));
    }

    /**
     * PLACE_TEMP: grows a temporary blob of a block from the aimed spot,
     * flood-filling over air only within the radius, up to max_blocks.
     * Every block vanishes after the duration.
     */
    static boolean placeTemp(SpellEffects.Context ctx, FeatureSpec effect) {
        if (!SpellEffects.mayChangeBlocks(ctx)) {
            return false;
        }
        Optional<Block> placed = block(effect, "block", "minecraft:cobweb");
        Optional<BlockEffects.Spot> spot = aim(ctx);
        if (placed.isEmpty() || spot.isEmpty()) {
            return false;
        }
        BlockState state = placed.get().m_49966_();
        if (state.m_61138_(LightBlock.f_153657_)) {
            // Clamped to 0..15 so an out-of-range light value in the config is never written to
            // the state.
            state = state.m_61124_(LightBlock.f_153657_, Math.max(0, Math.min(15, effect.integer("light", 15))));
        }
        BlockPos seed = spot.get().pos();
        double radius = effect.number("radius_blocks", 0.0);

        List<BlockPos> blob = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        // The cap is checked before each poll and a polled cell is added at once, so the blob
        // never exceeds max_blocks. Cells still queued when the cap is reached are dropped. With
        // no max_blocks only the seed is filled.
        int cap = effect.integer("max_blocks", 1);
        // A non-air seed leaves the frontier empty, so nothing is placed and the spell returns
        // false.
        if (ctx.level().m_8055_(seed).m_60795_()) {
            frontier.add(seed);
            seen.add(seed);
        }
        // Breadth-first over air cells within the radius of the seed.
        while (!frontier.isEmpty() && blob.size() < cap) {
            BlockPos from = frontier.poll();
            blob.add(from);
            for (Direction dir : Direction.values()) {
                BlockPos next = from.m_121945_(dir);
                // The squared distance is compared against (radius + 0.5)². Radius 0 admits only
                // the seed. Radius 2 gives 6.25, which admits an offset such as (2, 1, 1) but not
                // (2, 2, 0).
                if (!seen.contains(next) && next.m_123331_(seed) <= (radius + 0.5) * (radius + 0.5)
                        && ctx.level().m_8055_(next).m_60795_()) {
                    seen.add(next);
                    frontier.add(next);
                }
            }
        }
        long duration = ticks(ctx, effect);
        int placedCount = 0;
        for (BlockPos pos : blob) {
            // Cells refused here are skipped without re-planning, so the placed blob can have gaps
            // or pieces cut off from the seed.
            if (SpellEffects.mayPlace(ctx, pos)) {
                TempBlocks.place(ctx.level(), pos, state, duration);
                placedCount++;
            }
        }
        if (placedCount > 0) {
            ctx.level().m_8767_(ParticleTypes.f_123809_, seed.m_123341_() + 0.5, seed.m_123342_() + 0.5, seed.m_123343_() + 0.5, 12, 0.4, 0.4, 0.4, 0.1);
            ctx.level().m_5594_(null, seed, SoundEvents.f_11887_, SoundSource.PLAYERS, 0.6f, 1.4f);
        }
        return placedCount > 0;
    }

    /**
     * CARVE_TEMP: opens a corridor into the aimed face, replacing each
     * carved block with a temporary lining that is undone after the
     * duration. The corridor stops at the first cross-section holding a
     * block that can't be worked or broken.
     */
    static boolean carveTemp(SpellEffects.Context ctx, FeatureSpec effect) {
        HitResult hit = SpellTargeting.pick(ctx.caster(), ctx.range());
        if (!SpellEffects.mayChangeBlocks(ctx) || !(hit instanceof BlockHitResult bh) || bh.m_6662_() != HitResult.Type.BLOCK) {
            return false;
        }
        TagKey<Block> allowed = tag(effect, "pathcraft:passwall");
        BlockPos start = bh.m_82425_();
        if (!workable(ctx, start, allowed)) {
            return false;
        }
        Direction step = bh.m_82434_().m_122424_();
        int maxDepth = effect.integer("max_blocks_deep", 6);
        int base = effect.integer("blocks_deep", 3);
        int perLevel = effect.integer("levels_per_block", 3);
        // Worked example with base 3, levels_per_block 3 and base_level 9. Caster level 15 gives 3
        // + 6/3 = 5, and the max_blocks_deep cap of 6 leaves it at 5. Below base_level the
        // negative quotient is clamped to 0, so depth stays at base. The Math.max(1, ...) keeps a
        // zero or negative levels_per_block from dividing by zero.
        int depth = Math.min(maxDepth, base + Math.max(0,
            (ctx.casterLevel() - effect.integer("base_level", 9)) / Math.max(1, perLevel)));
        int height = effect.integer("height", 2);

        // Horizontal casts open a slot containing both the aim block and
        // the caster's own height.
        Direction up = step.m_122434_() == Direction.Axis.Y ? Direction.NORTH : Direction.UP;
        BlockPos slotBase = start;
        if (step.m_122434_() != Direction.Axis.Y) {
            int casterFeet = ctx.caster().m_20183_().m_123342_();
            // Worked example with height 2 and the caster's feet at y 64. Aim at y 65 gives bottom
            // 64, so the slot is 64 to 65. Aim at y 70 gives bottom 69, so the slot ends on the
            // aim block. Aim at y 62 gives bottom 62, so the slot is 62 to 63.
            int bottom = start.m_123342_() <= casterFeet + height - 1
                ? Math.min(start.m_123342_(), casterFeet) : start.m_123342_() - (height - 1);
            slotBase = new BlockPos(start.m_123341_(), bottom, start.m_123343_());
        }
        long duration = ticks(ctx, effect);
        AstralLiningBlock lining = (AstralLiningBlock) AstralBlocks.ASTRAL_LINING.get();
        int carved = 0;
        boolean blocked = false;
        for (int d = 0; d < depth && !blocked; d++) {
            // Plan the whole CROSS-SECTION first and commit it atomically:
            // a corner that hits an unworkable block must not leave an alcove.
            BlockPos slice = slotBase.m_5484_(step, d);
            List<BlockPos> cells = new ArrayList<>();
            // The labeled block lets a refused cell drop the whole slice in one jump. The cleared
            // list means nothing in that slice is placed, and blocked ends the depth loop, so the
            // corridor stops flat. Air and fluid cells never block; they are only skipped.
            cells : {
                for (int h = 0; h < height; h++) {
                    BlockPos cell = slice.m_5484_(up, h);
                    BlockState prev = ctx.level().m_8055_(cell);
                    if (prev.m_60795_() || !prev.m_60819_().m_76178_()) {
                        continue; // air or fluid: nothing to carve
                    }
                    if (!workable(ctx, cell, allowed) || !mayBreak(ctx, cell)) {
                        blocked = true;
                        cells.clear();
                        break cells;
                    }
                    cells.add(cell);
                }
            }
            for (BlockPos cell : cells) {
                TempBlocks.place(ctx.level(), cell, lining.at(ctx.level(), cell), duration);
                carved++;
            }
        }
        if (carved > 0) {
            ctx.level().m_5594_(null, start, SoundEvents.f_12442_, SoundSource.PLAYERS, 1f, 0.7f);
            ctx.level().m_8767_(ParticleTypes.f_123759_, start.m_123341_() + 0.5, start.m_123342_() + 0.5, start.m_123343_() + 0.5, 15, 0.4, 0.4, 0.4, 0.02);
        }
        return carved > 0;
    }

    /**
     * SHAPE_STONE: breaks a passage into the aimed wall, up to a block
     * budget that grows with caster level. Permanent rock version of CARVE.
     */
    static boolean shapeStone(SpellEffects.Context ctx, FeatureSpec effect) {
        HitResult hit = SpellTargeting.pick(ctx.caster(), ctx.range());
        if (!SpellEffects.mayChangeBlocks(ctx) || !(hit instanceof BlockHitResult bh) || bh.m_6662_() != HitResult.Type.BLOCK) {
            return false;
        }
        TagKey<Block> allowed = tag(effect, "pathcraft:shapeable_stone");
        BlockPos start = bh.m_82425_();
        if (!workable(ctx, start, allowed)) {
            return false;
        }
        Direction step = bh.m_82434_().m_122424_();
        // Worked example: blocks_base 5 and blocks_per_cl 1.0 at caster level 7 give a budget of
        // 12 cells.
        int budget = effect.integer("blocks_base", 5)
            + (int) Math.floor(effect.number("blocks_per_cl", 1.0) * ctx.casterLevel());
        int height = effect.integer("height", 2);
        int maxDepth = effect.integer("max_blocks_deep", 16);
        // For vertical casts NORTH serves as the slot's height axis, so a shaft is height cells
        // long along north–south.
        Direction up = step.m_122434_() == Direction.Axis.Y ? Direction.NORTH : Direction.UP;
        // Same rule as CARVE: the slot contains both the aim block and the
        // caster's own height.
        BlockPos slotBase = start;
        if (step.m_122434_() != Direction.Axis.Y) {
            int casterFeet = ctx.caster().m_20183_().m_123342_();
            int bottom = start.m_123342_() <= casterFeet + height - 1
                ? Math.min(start.m_123342_(), casterFeet) : start.m_123342_() - (height - 1);
            slotBase = new BlockPos(start.m_123341_(), bottom, start.m_123343_());
        }
        int removed = 0;
        // Drops are rolled with a throwaway pickaxe stack, never the caster's hand.
        ItemStack tool = new ItemStack(Items.f_42385_);
        scan:
        for (int d = 0; d < maxDepth; d++) {
            BlockPos slice = slotBase.m_5484_(step, d);
            for (int h = 0; h < height; h++) {
                BlockPos cell = slice.m_5484_(up, h);
                BlockState prev = ctx.level().m_8055_(cell);
                if (prev.m_60795_() || !prev.m_60819_().m_76178_()) {
                    continue;
                }
                // Unlike carveTemp, cells are removed one at a time, so a budget or refusal hit
                // mid-slice leaves that slice partly cut. Only solid cells use budget; air and
                // fluid cells are free.
                if (removed >= budget || !workable(ctx, cell, allowed) || !mayBreak(ctx, cell)) {
                    break scan;
                }
                // prev was read before the cell is cleared on 276, so the drops and the level
                // event both use the original block. This must stay ahead of the removal.
                Block.m_49881_(prev, ctx.level(), cell, null, ctx.caster(), tool);
                ctx.level().m_46796_(2001, cell, Block.m_49956_(prev));
                ctx.level().m_7471_(cell, false);
                removed++;
            }
        }
        if (removed > 0) {
            ctx.level().m_8767_(ParticleTypes.f_123759_, start.m_123341_() + 0.5, start.m_123342_() + 0.5, start.m_123343_() + 0.5, 15, 0.4, 0.4, 0.4, 0.02);
        }
        return removed > 0;
    }

    /** A standing wall at the aimed spot; temporary when a duration is set. */
    static boolean wall(SpellEffects.Context ctx, FeatureSpec effect) {
        Optional<BlockEffects.Spot> aim = aim(ctx);
        Optional<Block> wallBlock = block(effect, "block", "minecraft:stone");
        if (!SpellEffects.mayChangeBlocks(ctx) || aim.isEmpty() || wallBlock.isEmpty()) {
            return false;
        }
        // The "height" key sets the number of rows laid upward from the aimed spot.
        int width = effect.integer("height", 3);
        // Because ticks() never returns less than 20, a zero duration can't mark a permanent wall.
        // The config keys themselves decide it: permanent only when both are zero or absent.
        boolean finite = effect.number("seconds", 0.0) > 0.0 || effect.number("seconds_per_cl", 0.0) > 0.0;
        long duration = ticks(ctx, effect);
        // Wall size grows with level (blocks_per_cl), laid out across the
        // caster's facing direction.
        int area = (int) (effect.number("blocks_per_cl", 5.0) * ctx.casterLevel());
        // Worked example: blocks_per_cl 5 at caster level 6 gives area 30, and with 3 rows the
        // length is 10. The loop then runs column from -5 to 4. An odd length of 7 runs from -3 to
        // 3. An area smaller than the row count still yields one column.
        int length = Math.max(1, area / width);
        Direction facing = ctx.caster().m_6350_();
        Direction along = facing.m_122427_();
        BlockPos base = aim.get().pos();
        int placedCount = 0;
        for (int column = -(length / 2); column < length - length / 2; column++) {
            for (int rise = 0; rise < width; rise++) {
                BlockPos pos = base.m_5484_(along, column).m_6630_(rise);
                BlockState existing = ctx.level().m_8055_(pos);
                // Cells are only filled when empty or replaceable, untagged, free of block
                // entities and not occupied by a filtered entity. A blocked cell is skipped
                // without stopping its column.
                if (!(existing.m_60795_() || existing.m_247087_()) || existing.m_204336_(IMMUTABLE)
                    || ctx.level().m_7702_(pos) != null
                    || !ctx.level().m_6249_(null, new AABB(pos).m_82406_(0.01), e -> !e.m_5833_()).isEmpty()
                    || !SpellEffects.mayPlace(ctx, pos)) {
                    continue;
                }
                if (finite) {
                    TempBlocks.place(ctx.level(), pos, wallBlock.get().m_49966_(), duration);
                } else {
                    ctx.level().m_46597_(pos, wallBlock.get().m_49966_());
                }
                placedCount++;
            }
        }
        if (placedCount > 0) ctx.level().m_5594_(null, base, SoundEvents.f_12447_, SoundSource.PLAYERS, 1f, 0.8f);
        return placedCount > 0;
    }

    /**
     * TRANSMUTE: permanently turns workable rock within a radius of the
     * aimed block into another block (mud by default), nearest first.
     */
    static boolean transmute(SpellEffects.Context ctx, FeatureSpec effect) {
        HitResult hit = SpellTargeting.pick(ctx.caster(), ctx.range());
        if (!SpellEffects.mayChangeBlocks(ctx) || !(hit instanceof BlockHitResult bh) || bh.m_6662_() != HitResult.Type.BLOCK) {
            return false;
        }
        // Unlike other callers of block(), an unknown id falls back to a fixed block here instead
        // of failing the spell.
        Block result = block(effect, "block", "minecraft:mud").orElse(Blocks.f_220864_);
        TagKey<Block> allowed = tag(effect, "pathcraft:natural_rock");
        BlockPos center = bh.m_82425_();
        // The radius is rounded up, so 2.5 scans as 3. The box is then trimmed to a sphere of (3 +
        // 0.5)² = 12.25 squared distance.
        int radius = (int) Math.ceil(effect.number("radius_blocks", 3.0));
        // Gather stone in range, nearest first, so the cap keeps the change
        // centered on the aim.
        List<BlockPos> stone = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -radius, -radius), center.m_7918_(radius, radius, radius))) {
            if (pos.m_123331_(center) <= (radius + 0.5) * (radius + 0.5) && workable(ctx, pos, allowed)) {
                stone.add(pos.m_7949_());
            }
        }
        stone.sort(Comparator.comparingDouble(q -> q.m_123331_(center)));
        // Worked example: at caster level 10 the cap is min(300, 12 * 10) = 120. At caster level 0
        // the cap is 0 and nothing changes. Blocks refused on 352 do not use up the cap.
        int cap = (int) Math.min(effect.number("max_blocks", 300.0), effect.number("blocks_per_cl", 12.0) * ctx.casterLevel());
        int changed = 0;
        for (BlockPos pos : stone) {
            if (changed >= cap) break;
            if (!mayBreak(ctx, pos) || !SpellEffects.mayPlace(ctx, pos)) continue;
            ctx.level().m_46597_(pos, result.m_49966_());
            changed++;
        }
        if (changed > 0) {
            Vec3 p = Vec3.m_82512_(center);
            ctx.level().m_8767_(ParticleTypes.f_123759_, p.f_82479_, p.f_82480_, p.f_82481_, 20, 0.6, 0.6, 0.6, 0.02);
            ctx.level().m_5594_(null, center, SoundEvents.f_215711_, SoundSource.PLAYERS, 1f, 0.8f);
        }
        return changed > 0;
    }

    /** ZONE: a persistent effect field anchored at the aimed spot. */
    static boolean zone(SpellEffects.Context ctx, FeatureSpec effect) {
        Optional<BlockEffects.Spot> aim = aim(ctx);
        if (aim.isEmpty()) {
            return false;
        }
        // A zone may also set the weather.
        UtilityEffects.setWeather(ctx, effect.string("weather").orElse(""), (int) effect.number("weather_ticks", 26000.0));
        // A hazard zone takes the spell id and caster level and defaults to radius 5. Every other
        // kind defaults to radius 9 and stores only the caster's id.
        Zones.Kind kind = Zones.Kind.parse(effect.string("kind").orElse("alarm"));
        if (kind == Zones.Kind.HAZARD) {
            Zones.addHazard(ctx.level(), ctx.spell().id(), ctx.casterLevel(), aim.get().pos(),
                effect.number("radius_blocks", 5.0), ticks(ctx, effect), ctx.caster());
        } else {
            Zones.add(ctx.level(), kind, aim.get().pos(), effect.number("radius_blocks", 9.0),
                ticks(ctx, effect), ctx.caster().m_20148_());
        }
        BlockPos pos = aim.get().pos();
        ctx.level().m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 20, 0.5, 0.5, 0.5, 0.02);
        ctx.level().m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.PLAYERS, 1f, 1f);
        return true;
    }

    /**
     * MOVE_EARTH: raises (or, while the caster sneaks, lowers) the
     * movable-earth surface of every column in a square around the aimed
     * block by up to amount blocks. Entities standing on a raised column
     * ride it up; grass-like tops stay on top.
     */
    static boolean moveEarth(SpellEffects.Context ctx, FeatureSpec effect) {
        HitResult hit = SpellTargeting.pick(ctx.caster(), ctx.range());
        if (!SpellEffects.mayChangeBlocks(ctx) || !(hit instanceof BlockHitResult bh) || bh.m_6662_() != HitResult.Type.BLOCK) {
            return false;
        }
        TagKey<Block> earth = tag(effect, "pathcraft:movable_earth");
        boolean lower = ctx.caster().m_6144_();
        int amount = Math.max(1, effect.integer("amount", 3));
        int size = Math.max(1, effect.integer("size", 16));
        int maxBlocks = effect.integer("max_blocks", 800);
        BlockPos focus = bh.m_82425_();
        int low = -(size / 2);
        int changed = 0;
        // maxBlocks is checked only between columns, and one column can add up to amount blocks,
        // so the total can exceed max_blocks by up to amount - 1. Worked example: size 16 gives dx
        // from -8 to 7, while an odd size such as 5 runs symmetrically from -2 to 2.
        for (int dx = low; dx < low + size && changed < maxBlocks; dx++) {
            for (int dz = low; dz < low + size && changed < maxBlocks; dz++) {
                    BlockPos top = surface(ctx, focus.m_7918_(dx, 0, dz), earth);
                    if (top == null) {
                        continue;
                    }
                    BlockState topState = ctx.level().m_8055_(top);
                    // Grass-like tops are backed by dirt; anything else by itself.
                    BlockState filler = !topState.m_60713_(Blocks.f_50440_) && !topState.m_60713_(Blocks.f_50195_)
                        && !topState.m_60713_(Blocks.f_50599_) && !topState.m_60713_(Blocks.f_152481_)
                        ? topState : Blocks.f_50493_.m_49966_();
                    if (lower) {
                        int taken = 0;
                        for (int i = 0; i < amount; i++) {
                            BlockPos pos = top.m_6625_(i);
                            if (!workable(ctx, pos, earth) || !mayBreak(ctx, pos)) {
                                break;
                            }
                            ctx.level().m_7471_(pos, false);
                            taken++;
                        }
                        if (taken > 0) {
                            BlockPos newTop = top.m_6625_(taken);
                            // This runs only for grass-like tops, where filler differs from the
                            // top block. If the exposed block is dirt, the original top state is
                            // laid back on it so the lowered surface keeps its cover.
                            if (ctx.level().m_8055_(newTop).m_60713_(Blocks.f_50493_)
                                && !filler.m_60713_(topState.m_60734_()) && SpellEffects.mayPlace(ctx, newTop)) {
                                ctx.level().m_46597_(newTop, topState);
                            }
                            changed += taken;
                        }
                    } else {
                        int lift = 0;
                        // Cells are counted upward from the first open one, and the first blocked
                        // cell ends the lift. A column capped one block above rises by nothing.
                        for (int i = 1; i <= amount; i++) {
                            BlockPos pos = top.m_6630_(i);
                            BlockState there = ctx.level().m_8055_(pos);
                            if (!(there.m_60795_() || there.m_247087_()) || there.m_204336_(IMMUTABLE)
                                || ctx.level().m_7702_(pos) != null || !SpellEffects.mayPlace(ctx, pos)) {
                                break;
                            }
                            lift++;
                        }
                        if (lift > 0) {
                            // Entities standing on the column ride it up.
                            for (Entity rider : ctx.level().m_6249_(null,
                                    new AABB(top.m_7494_()).m_82377_(0, 1, 0), e -> !e.m_5833_())) {
                                rider.m_6021_(rider.m_20185_(), rider.m_20186_() + lift, rider.m_20189_());
                            }
                            ctx.level().m_46597_(top, filler);
                            for (int i = 1; i <= lift; i++) {
                                // Worked example: with lift 3, the old top and cells +1 and +2
                                // become filler and cell +3 gets the original top state. A
                                // grass-like surface therefore moves up intact.
                                ctx.level().m_46597_(top.m_6630_(i), i == lift ? topState : filler);
                            }
                            changed += lift;
                        }
                    }
                }
        }
        if (changed > 0) {
            ctx.level().m_8767_(ParticleTypes.f_123759_, focus.m_123341_() + 0.5, focus.m_123342_() + 1.0, focus.m_123343_() + 0.5,
                40, size / 4.0, 0.5, size / 4.0, 0.02);
            ctx.level().m_5594_(null, focus, SoundEvents.f_11993_, SoundSource.BLOCKS, 1f, 0.6f);
        }
        return changed > 0;
    }

    /**
     * The "working surface" at a column: the highest movable-earth block
     * within four blocks above or below near that has open space above it,
     * or null when there is none.
     */
    private static BlockPos surface(SpellEffects.Context ctx, BlockPos near, TagKey<Block> earth) {
        // The scan runs top-down, so the highest qualifying block in the nine-block window wins,
        // not the one nearest near.
        for (int dy = 4; dy >= -4; dy--) {
            BlockPos pos = near.m_7918_(0, dy, 0);
            BlockState state = ctx.level().m_8055_(pos);
            if (state.m_204336_(earth) && !state.m_204336_(IMMUTABLE) && ctx.level().m_7702_(pos) == null) {
                BlockState above = ctx.level().m_8055_(pos.m_7494_());
                if (above.m_60795_() || above.m_247087_() || above.m_60812_(ctx.level(), pos.m_7494_()).m_83281_()) {
                    return pos;
                }
            }
        }
        return null;
    }

    /**
     * CAGE: temporary bars in a shell around the aimed enemy — walls, a
     * floor one below and a roof — leaving the interior open.
     */
    static boolean cage(SpellEffects.Context ctx, FeatureSpec effect) {
        Optional<LivingEntity> target = SpellTargeting.aimed(ctx.caster(), ctx.range(),
            t -> SpellTargeting.mayHarm(ctx.caster(), t));
        if (target.isEmpty() || !SpellEffects.mayChangeBlocks(ctx)) {
            return false;
        }
        Optional<Block> barBlock = block(effect, "block", "minecraft:iron_bars");
        if (barBlock.isEmpty()) {
            return false;
        }
        BlockPos center = target.get().m_20183_();
        // half_width is at least 1 and the height at least 2, so the interior can never shrink to
        // nothing.
        int half = Math.max(1, effect.integer("half_width", 1));
        int wallHeight = Math.max(2, effect.integer("height", 3));
        long duration = ticks(ctx, effect);
        int placedCount = 0;
        for (int dx = -half - 1; dx <= half + 1; dx++) {
            for (int dz = -half - 1; dz <= half + 1; dz++) {
                for (int dy = -1; dy <= wallHeight; dy++) {
                    // Skip the interior; only the shell gets bars.
                    boolean trench = Math.abs(dx) <= half && Math.abs(dz) <= half && dy >= 0 && dy < wallHeight;
                    if (trench) continue;
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    BlockState existing = ctx.level().m_8055_(pos);
                    if (!(existing.m_60795_() || existing.m_247087_()) || existing.m_204336_(IMMUTABLE)
                        || ctx.level().m_7702_(pos) != null || !SpellEffects.mayPlace(ctx, pos)) continue;
                    TempBlocks.place(ctx.level(), pos, barBlock.get().m_49966_(), duration);
                    placedCount++;
                }
            }
        }
        if (placedCount > 0) {
            ctx.level().m_5594_(null, center, SoundEvents.f_12011_, SoundSource.PLAYERS, 1f, 0.6f);
            ctx.level().m_8767_(ParticleTypes.f_123809_, center.m_123341_() + 0.5, center.m_123342_() + 1.0, center.m_123343_() + 0.5, 30, 1.0, 1.0, 1.0, 0.2);
        }
        return placedCount > 0;
    }

    private BlockEffects() {
    }
}
