/*
 * Server-side travel spells: teleport, gate, recall, phase, plane shift, circle and find-path.
 * Teleport, recall and plane shift each resolve a target level and an arrival block, then hand off
 * to carry, which moves the caster and a capped number of nearby allies. Destinations come from
 * per-player Attunements state: precheck lets a sneaking caster cycle the stored selection instead
 * of casting, and the effect methods read whatever is selected at cast time. Most refusals show an
 * action-bar message and return false. findPath starts drawTrail, which reschedules itself through
 * Scheduler until its redraw count runs out.
 */
package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.astral.Astral;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.rules.TravelRules;
import co.elberio.PathCraft.travel.Attunements;
import co.elberio.PathCraft.travel.PlaneShift;
import co.elberio.PathCraft.travel.Travel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Spatial movement effects. Cross-dimension travel for Teleport is gated by the
 * spell's own {@code cross_dimension} flag; Gate and Plane Shift always cross.
 */
final class TravelEffects {

    /** Precheck: no destinations, cycle the selection while sneaking, or destination elsewhere. */
    static java.util.Optional<Component> precheck(ServerPlayer caster, FeatureSpec effect) {
        // The full list serves two purposes: the empty check, and finding the 1-based position of
        // the newly cycled selection for the message.
        var all = Attunements.get(caster.getServer()).destinations(caster.getServer(), caster.getUUID());
        if (all.isEmpty())
            return java.util.Optional.of(Component.translatable("pathcraft.travel.none"));
        // Sneaking makes the precheck answer with the new selection, reported as "position of
        // total", instead of clearing the cast.
        if (caster.isShiftKeyDown()) {
            var next = Attunements.get(caster.getServer()).cycle(
                    caster.getServer(), caster.getUUID()).orElseThrow();
            // Position starts at 1, so a key missing from the list still reports 1. For example,
            // if the cycled key sits at index 2 of a five-entry list, the message reads 3 of 5.
            int at = 1;
            for (int j = 0; j < all.size(); j++)
                if (all.get(j).key().equals(next.key())) at = j + 1;
            return java.util.Optional.of(Component.translatable("pathcraft.travel.selected",
                    next.label(), at, all.size()));
        }
        // orElseThrow relies on a selection existing whenever the destination list is non-empty,
        // which was checked above.
        var destination = Attunements.get(caster.getServer()).selected(
                caster.getServer(), caster.getUUID()).orElseThrow();
        // cross_dimension defaults to false. Unless the spell sets it, a destination in another
        // dimension is refused before the cast.
        if (!effect.flag("cross_dimension", false)
                && !destination.place().dimension().equals(Travel.dimensionOf(caster.level())))
            return java.util.Optional.of(Component.translatable("pathcraft.travel.elsewhere", destination.label()));
        return java.util.Optional.empty();
    }

    /**
     * Repeats the selection and dimension checks at cast time. It then refuses unresolved
     * dimensions, a closed End and arrivals with no room, before handing off to carry.
     */
    static boolean teleport(SpellEffects.Context ctx, FeatureSpec effect) {
        ServerPlayer caster = ctx.caster();
        var selected = Attunements.get(caster.getServer()).selected(
                caster.getServer(), caster.getUUID());
        if (selected.isEmpty()) {
            caster.displayClientMessage(Component.translatable("pathcraft.travel.none"), true);
            return false;
        }
        Attunements.Destination destination = selected.get();
        ServerLevel target = Travel.level(caster.getServer(), destination.place().dimension());
        // A null level means the destination's dimension could not be resolved on this server; it
        // is reported as lost.
        if (target == null) {
            caster.displayClientMessage(Component.translatable("pathcraft.travel.lost", destination.label()), true);
            return false;
        }
        ServerLevel from = ctx.level();
        // Levels are compared by identity, so a destination in the caster's current level never
        // needs the cross_dimension flag.
        if (target != from && !effect.flag("cross_dimension", false)) {
            caster.displayClientMessage(
                    Component.translatable("pathcraft.travel.elsewhere", destination.label()), true);
            return false;
        }
        // Entering the End from another level is refused while Travel.endOpen is false. Moving
        // within the End is not affected.
        if (target != from && target.dimension() == Level.END
                && !Travel.endOpen(caster.getServer())) {
            caster.displayClientMessage(Component.translatable("pathcraft.travel.end_closed"), true);
            return false;
        }
        BlockPos place = destination.place().pos();
        // The search offset depends on whether the destination is the caster's own and on the
        // spell's exact flag. Travel.arrival uses it together with the place key and caster UUID.
        int offset = TravelRules.arrivalOffset(destination.own(), effect.flag("exact", false));
        // The place key packs the destination's dimension and block coordinates into one long for
        // Travel.arrival.
        long placeKey = TravelRules.placeKey(
                destination.place().dimension(), place.getX(), place.getY(), place.getZ());
        Optional<BlockPos> dest = Travel.arrival(target, place, offset, caster.getUUID(), placeKey);
        if (dest.isEmpty()) {
            caster.displayClientMessage(Component.translatable("pathcraft.travel.no_room"), true);
            return false;
        }
        return carry(ctx, effect, target, dest.get());
    }

    /** Open a portal to the selected destination. */
    static boolean gate(SpellEffects.Context ctx, FeatureSpec effect) {
        if (Astral.gateway() == null)
            return teleport(ctx, effect); // without Astral, fall back to a plain teleport
        ServerPlayer caster = ctx.caster();
        var selected = Attunements.get(caster.getServer()).selected(
                caster.getServer(), caster.getUUID());
        if (selected.isEmpty()) {
            caster.displayClientMessage(Component.translatable("pathcraft.travel.none"), true);
            return false;
        }
        Attunements.Destination destination = selected.get();
        ServerLevel target = Travel.level(caster.getServer(), destination.place().dimension());
        if (target == null) {
            caster.displayClientMessage(Component.translatable("pathcraft.travel.lost", destination.label()), true);
            return false;
        }
        // Unlike teleport, there is no cross_dimension check, so a gate may lead into any
        // resolvable level.
        if (target != ctx.level() && target.dimension() == Level.END
                && !Travel.endOpen(caster.getServer())) {
            caster.displayClientMessage(Component.translatable("pathcraft.travel.end_closed"), true);
            return false;
        }
        // A portal opens AT its destination — exact, not offset
        BlockPos place = destination.place().pos();
        long placeKey = TravelRules.placeKey(
                destination.place().dimension(), place.getX(), place.getY(), place.getZ());
        var open = Travel.arrival(target, place, 0, caster.getUUID(), placeKey);
        if (open.isEmpty()) {
            caster.displayClientMessage(Component.translatable("pathcraft.travel.no_room"), true);
            return false;
        }
        // The portal is centred horizontally on the arrival block and sits one block above it.
        var at = new Vec3(open.get().getX() + 0.5, open.get().getY() + 1, open.get().getZ() + 0.5);
        // Duration per caster level defaults to PortalDoors.SECONDS_PER_LEVEL and width defaults
        // to 1. A portal that PortalDoors refuses to open is reported as no room.
        if (!PortalDoors.open(ctx, effect.number("portal_seconds_per_level", PortalDoors.SECONDS_PER_LEVEL),
                target, at, effect.number("portal_width", 1))) {
            caster.displayClientMessage(Component.translatable("pathcraft.travel.no_room"), true);
            return false;
        }
        return true;
    }

    /** Carry the caster (and nearby allies) to an arrival point. */
    static boolean carry(SpellEffects.Context ctx, FeatureSpec effect,
                         ServerLevel target, BlockPos dest) {
        ServerPlayer caster = ctx.caster();
        ServerLevel from = ctx.level();
        Vec3 origin = caster.position();
        // The ally cap comes from the caster level and levels_per_ally (default 3).
        int allies = TravelRules.allies(ctx.casterLevel(), effect.integer("levels_per_ally", 3));
        List<LivingEntity> carried = new ArrayList<>();
        carried.add(caster);
        // Candidates are found in a box inflated by ally_radius_blocks (default 3), not a sphere.
        // They are sorted nearest first before the cap applies, so the closest allies are the ones
        // carried.
        from.getEntitiesOfClass(LivingEntity.class,
                        caster.getBoundingBox().inflate(effect.number("ally_radius_blocks", 3)),
                        e -> e != caster && SpellEffects.isAlly(caster, e)).stream()
                .sorted(Comparator.comparingDouble(e -> e.distanceToSqr(caster)))
                .limit(allies).forEach(carried::add);
        boolean moved = false;
        for (LivingEntity entity : carried) {
            // Each ally keeps its offset from the caster's pre-move position. For example, an ally
            // 2 blocks east lands on the block 2 east of dest, because BlockPos.containing floors
            // dest.x + 0.5 + 2.
            Vec3 offset = entity == caster ? Vec3.ZERO : entity.position().subtract(origin);
            BlockPos beside = BlockPos.containing(dest.getX() + 0.5 + offset.x,
                    dest.getY() + offset.y, dest.getZ() + 0.5 + offset.z);
            // The caster always lands on dest itself. An ally whose offset spot is not standable
            // is stacked on dest as well.
            boolean fits = entity != caster && Travel.standable(target, beside);
            Vec3 at = fits
                    ? new Vec3(beside.getX() + 0.5, beside.getY(), beside.getZ() + 0.5)
                    : new Vec3(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5);
            // Using |= means one failed move does not stop the others; the result is true if
            // anyone moved.
            moved |= Travel.move(entity, target, at.x, at.y, at.z);
        }
        // The sound plays once at the arrival block, and only when something actually moved.
        if (moved)
            target.playSound(null, dest, SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 1, 0.8F);
        return moved;
    }

    static boolean recall(SpellEffects.Context ctx, FeatureSpec effect) {
        ServerPlayer caster = ctx.caster();
        // Recall falls back to the overworld's shared spawn when there is no respawn position, or
        // when its dimension has no level.
        BlockPos bed = caster.getRespawnPosition();
        ServerLevel target = bed == null ? null
                : caster.getServer().getLevel(caster.getRespawnDimension());
        BlockPos anchor = bed;
        if (target == null) {
            target = caster.getServer().overworld();
            anchor = target.getSharedSpawnPos();
        }
        // Offset 0 and place key 0 are passed here, in contrast with the attuned-destination
        // lookups.
        Optional<BlockPos> dest = Travel.arrival(target, anchor, 0, caster.getUUID(), 0);
        if (dest.isEmpty()) {
            caster.displayClientMessage(Component.translatable("pathcraft.travel.no_room"), true);
            return false;
        }
        return carry(ctx, effect, target, dest.get());
    }

    /** Walk a wall in front and stand on the far side — for walls matching the spell's block tag. */
    static boolean phase(SpellEffects.Context ctx, FeatureSpec effect) {
        ServerPlayer caster = ctx.caster();
        ServerLevel level = ctx.level();
        Direction facing = caster.getDirection();
        // The wall tag is read from the spell's blocks string, defaulting to pathcraft:passwall.
        TagKey<Block> thin = TagKey.create(Registries.BLOCK,
                ResourceLocation.tryParse(effect.string("blocks").orElse("pathcraft:passwall")));
        int maxDepth = effect.integer("depth_blocks", 8);
        int run = 0;
        BlockPos feet = caster.blockPosition();
        // The scan reaches 6 blocks beyond maxDepth, so a wall of full depth still has room to
        // find a landing column behind it.
        for (int depth = 1; depth <= maxDepth + 6; depth++) {
            BlockPos ahead = feet.relative(facing, depth);
            boolean solid = false;
            // Both feet and head height are checked. A spot counts as passable only if it has no
            // collision shape and no fluid.
            for (BlockPos spot : List.of(ahead, ahead.above())) {
                BlockState block = level.getBlockState(spot);
                if (block.getCollisionShape(level, spot).isEmpty() && block.getFluidState().isEmpty())
                    continue; // passable air
                solid = true;
                // Any solid spot ends the phase if it is outside the tag, immutable, holds a block
                // entity, is unbreakable (negative destroy speed) or may not be broken by the
                // caster. The message is phase_none if no wall has been crossed yet, and
                // phase_blocked otherwise.
                if (!block.is(thin) || BlockEffects.immutable(block)
                        || level.getBlockEntity(spot) != null || block.getDestroySpeed(level, spot) < 0
                        || !BlockEffects.mayBreak(ctx, spot)) {
                    caster.displayClientMessage(Component.translatable(run == 0
                            ? "pathcraft.travel.phase_none" : "pathcraft.travel.phase_blocked"), true);
                    return false;
                }
            }
            // Open columns before the first wall are skipped. After a wall, the first clear column
            // that is standable becomes the landing spot, and clear columns that are not standable
            // are passed over.
            if (!solid) {
                if (run > 0 && Travel.standable(level, ahead))
                    return Travel.move(caster, level, ahead.getX() + 0.5, ahead.getY(), ahead.getZ() + 0.5);
                continue;
            }
            // run never resets across gaps, so it counts every solid column scanned. With depth 8,
            // the ninth solid column fails.
            run++;
            if (run > maxDepth) {
                caster.displayClientMessage(
                        Component.translatable("pathcraft.travel.phase_blocked"), true);
                return false;
            }
        }
        // Reached when the extended scan ends without a landing column.
        caster.displayClientMessage(Component.translatable(run == 0
                ? "pathcraft.travel.phase_none" : "pathcraft.travel.phase_blocked"), true);
        return false;
    }

    /** Plane Shift: move to the dimension PlaneShift maps from the current one. */
    static boolean planeShift(SpellEffects.Context ctx, FeatureSpec effect) {
        ServerPlayer caster = ctx.caster();
        ServerLevel from = ctx.level();
        // PlaneShift.destination maps the current dimension to a target, and sneaking selects the
        // alternative mapping.
        ServerLevel target = caster.getServer().getLevel(
                PlaneShift.destination(from.dimension(), caster.isShiftKeyDown()));
        // An unmapped or unloaded target fails without a message.
        if (target == null)
            return false;
        if (target.dimension() == Level.END && !Travel.endOpen(caster.getServer())) {
            caster.displayClientMessage(Component.translatable("pathcraft.travel.end_closed"), true);
            return false;
        }
        // Any pathcraft:plane_attunement feature changes the value passed to PlaneShift.arrival
        // from 250 to 16.
        boolean ethereal = ctx.character().featuresOfType("pathcraft:plane_attunement").findAny().isPresent();
        var dest = PlaneShift.arrival(caster, from, target, ethereal ? 16 : 250);
        if (dest.isEmpty()) {
            caster.displayClientMessage(
                    Component.translatable("pathcraft.travel.no_room"), true);
            return false;
        }
        return carry(ctx, effect, target, dest.get());
    }

    /** Lay a circle at the caster's feet that leads to the selected destination. */
    static boolean circle(SpellEffects.Context ctx, FeatureSpec effect) {
        ServerPlayer caster = ctx.caster();
        var selected = Attunements.get(caster.getServer()).selected(
                caster.getServer(), caster.getUUID());
        if (selected.isEmpty()) {
            caster.displayClientMessage(Component.translatable("pathcraft.travel.none"), true);
            return false;
        }
        ServerLevel level = ctx.level();
        BlockPos feet = caster.blockPosition();
        // A circle needs a non-air block under the feet and no fluid at the feet.
        if (level.getBlockState(feet.below()).isAir()
                || !level.getFluidState(feet).isEmpty()) {
            caster.displayClientMessage(Component.translatable("pathcraft.travel.no_floor"), true);
            return false;
        }
        // Duration in ticks is seconds_per_cl (default 600) × caster level × 20. For example,
        // level 5 gives 600 × 5 × 20 = 60000 ticks.
        long ticks = Math.round(effect.number("seconds_per_cl", 600) * ctx.casterLevel() * 20.0);
        // The circle stores the selected destination's dimension and position alongside its radius
        // (default 1.5), duration and owner.
        Zones.addCircle(level, feet, effect.number("radius_blocks", 1.5),
                ticks, caster, selected.get().place().dimension(),
                selected.get().place().pos());
        level.sendParticles(ParticleTypes.ENCHANT, feet.getX() + 0.5, feet.getY() + 0.2,
                feet.getZ() + 0.5, 40, 1.0, 0.1, 1.0, 0.4);
        level.playSound(null, feet, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1, 0.7F);
        caster.displayClientMessage(
                Component.translatable("pathcraft.travel.circle", selected.get().label()), true);
        return true;
    }

    /**
     * Mirrors precheck for known places. Sneaking advances the path target, and the entry's value
     * is the position reported out of the known count.
     */
    static java.util.Optional<Component> precheckPath(ServerPlayer caster) {
        if (Travel.known(caster).isEmpty())
            return java.util.Optional.of(Component.translatable("pathcraft.travel.nothing_known"));
        if (caster.isShiftKeyDown()) {
            var next = Travel.cyclePath(caster).orElseThrow();
            return java.util.Optional.of(Component.translatable("pathcraft.travel.selected",
                    next.getKey().label(), next.getValue(), Travel.known(caster).size()));
        }
        return java.util.Optional.empty();
    }

    /** Draw a particle trail toward a known place. */
    static boolean findPath(SpellEffects.Context ctx, FeatureSpec effect) {
        ServerPlayer caster = ctx.caster();
        var target = Travel.pathTarget(caster);
        if (target.isEmpty()) {
            caster.displayClientMessage(Component.translatable("pathcraft.travel.nothing_known"), true);
            return false;
        }
        // Trails are drawn only toward places in the caster's current dimension.
        if (!target.get().dimension().equals(Travel.dimensionOf(caster.level()))) {
            caster.displayClientMessage(Component.translatable(
                    "pathcraft.travel.elsewhere", target.get().label()), true);
            return false;
        }
        // This is a number of redraws, not ticks: seconds × 20 / TRAIL_EVERY, with a minimum of 1.
        // The default of 12 seconds gives 240 / 4 = 60 redraws, 4 ticks apart.
        int ticks = Math.max(1, (int) Math.round(effect.number("seconds", 12) * 20 / TRAIL_EVERY));
        Vec3 end = Vec3.atCenterOf(target.get().pos());
        caster.displayClientMessage(Component.translatable(
                "pathcraft.travel.trail", target.get().label(),
                (int) caster.position().distanceTo(end)), true);
        drawTrail(caster, end, ticks);
        return true;
    }

    /**
     * TRAIL_EVERY is the tick gap between redraws, TRAIL_STEP the spacing between particles, and
     * TRAIL_LENGTH the farthest particle distance in blocks.
     */
    private static final int TRAIL_EVERY = 4;
    private static final double TRAIL_STEP = 1.4;
    private static final double TRAIL_LENGTH = 28;

    /**
     * Each call draws once and schedules the next call TRAIL_EVERY ticks later with one fewer
     * redraw. The chain stops at zero, or when the caster is dead, disconnected or not on a server
     * level.
     */
    private static void drawTrail(ServerPlayer caster, Vec3 end, int remaining) {
        if (remaining <= 0 || !caster.isAlive() || caster.hasDisconnected()
                || !(caster.level() instanceof ServerLevel level))
            return;
        // The end point stays fixed while the start follows the caster, so each redraw re-aims
        // from wherever the caster now stands. Both ends are raised 0.9.
        Vec3 start = caster.position().add(0, 0.9, 0);
        Vec3 path = end.add(0, 0.9, 0).subtract(start);
        double length = path.length();
        // Particles run from 1.5 blocks out up to min(length, 28), every 1.4 blocks. At 10 blocks
        // that gives 1.5, 2.9 … 9.9, which is seven points. Closer than 1.5 draws nothing but
        // still reschedules.
        if (length > 1.5) {
            Vec3 step = path.scale(1 / length);
            for (double s = 1.5; s < Math.min(length, TRAIL_LENGTH); s += TRAIL_STEP) {
                Vec3 point = start.add(step.scale(s));
                // This sendParticles overload targets only the given player, so only the caster
                // sees the trail.
                level.sendParticles(caster, ParticleTypes.WAX_ON, false,
                        point.x, point.y, point.z, 1, 0, 0, 0, 0);
            }
        }
        Scheduler.after(caster.server, TRAIL_EVERY, () -> drawTrail(caster, end, remaining - 1));
    }

    private TravelEffects() {}
}
