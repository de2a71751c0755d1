/*
 * Spell effects that each take the shared SpellEffects.Context and a FeatureSpec of tunable
 * numbers and flags, then act on the caster's gear, its surroundings, the level or the weather,
 * and return whether the cast did anything. Most effects read their settings through FeatureSpec
 * getters with an inline default, so a spec lacking a key still works. createWater aims through
 * pickBlock and checks SpellEffects.mayChangeBlocks, mayUse or mayPlace before editing blocks.
 * dimensionDoor relies on safeSpot to choose a landing and tries PortalDoors before moving
 * entities itself, and weather picks the next state and hands it to setWeather.
 */
package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.model.FeatureSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Utility magic: curse removal, item inspection, magic detection, water creation,
 *  prestidigitation, dimension door, soul markers, raising and weather. */
final class UtilityEffects {

    /**
     * No instances are needed; every member is static and is called with the caster's context.
     */
    private UtilityEffects() {}

    /** Strip curses from held and worn gear: every curse on every item, or binding/vanishing from the first such item. */
    static boolean removeCurse(SpellEffects.Context ctx, FeatureSpec effect) {
        // Take-ten check: caster level plus the bonus must reach the DC, so with the defaults 10
        // and 15 a level-5 caster passes (15) and a level-4 caster fails (14); failing changes
        // nothing and reports false.
        int bonus = ctx.casterLevel() + effect.integer("take_ten_bonus", 10);
        if (bonus < effect.integer("dc", 15)) {
            return false;
        }
        // Order matters for single-item mode: the two stacks read first, then head, chest, legs
        // and feet, so the first qualifying stack in that order is the one cleaned.
        List<ItemStack> slots = new ArrayList<>();
        slots.add(ctx.caster().m_21205_());
        slots.add(ctx.caster().m_21206_());
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            slots.add(ctx.caster().m_6844_(slot));
        }
        boolean all = effect.flag("all_items", false);
        boolean removed = false;
        for (ItemStack stack : slots) {
            // Works on a LinkedHashMap copy so removals don't touch the map the helper returned;
            // the trimmed copy is written back only when something was removed.
            Map<Enchantment, Integer> enchs = new LinkedHashMap<>(EnchantmentHelper.m_44831_(stack));
            // In single mode the non-short-circuit | makes both remove calls run, so an item
            // carrying both curses loses both at once; in all mode every enchantment whose m_6589_
            // is true is removed.
            boolean stripped = all
                    ? enchs.keySet().removeIf(Enchantment::m_6589_)
                    : enchs.remove(Enchantments.f_44975_) != null   // Binding Curse
                            | enchs.remove(Enchantments.f_44963_) != null; // Vanishing Curse
            if (stripped) {
                EnchantmentHelper.m_44865_(enchs, stack);
                removed = true;
                ctx.level().m_8767_(ParticleTypes.f_123809_, ctx.caster().m_20185_(),
                        ctx.caster().m_20186_() + 1, ctx.caster().m_20189_(), 20, 0.4, 0.6, 0.4, 0.3);
                // Single mode stops after the first item that actually lost one of the two named
                // curses; items carrying only other curses are passed over in that mode.
                if (!all) {
                    break;
                }
            }
        }
        return removed;
    }

    /** Finds the first cursed item carried. */
    static Optional<ItemStack> cursedItem(ServerPlayer caster) {
        // Builds the same six-stack list as removeCurse, so "first" follows the same order; the
        // Optional is empty when no stack has an enchantment whose m_6589_ is true.
        List<ItemStack> slots = new ArrayList<>();
        slots.add(caster.m_21205_());
        slots.add(caster.m_21206_());
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            slots.add(caster.m_6844_(slot));
        }
        return slots.stream()
                .filter(stack -> EnchantmentHelper.m_44831_(stack).keySet().stream()
                        .anyMatch(Enchantment::m_6589_))
                .findFirst();
    }

    /**
     * Reports the main-hand stack's name and each of its enchantments to the caster as chat lines;
     * an empty hand reads nothing and returns false, while any held item returns true even with no
     * enchantments.
     */
    static boolean identify(SpellEffects.Context ctx, FeatureSpec effect) {
        ItemStack held = ctx.caster().m_21205_();
        if (held.m_41619_()) {
            return false;
        }
        Map<Enchantment, Integer> enchs = EnchantmentHelper.m_44831_(held);
        ctx.caster().m_213846_(Component.m_237110_("pathcraft.spell.identify", held.m_41786_()));
        // The plain line is sent only for an unenchanted item; otherwise the forEach below adds
        // one line per enchantment, indented by two spaces, with the curse suffix where m_6589_ is
        // true and an empty component otherwise.
        if (enchs.isEmpty()) {
            ctx.caster().m_213846_(Component.m_237115_("pathcraft.spell.identify.plain"));
        }
        enchs.forEach((ench, level) -> ctx.caster().m_213846_(
                Component.m_237113_("  ").m_7220_(ench.m_44700_(level))
                        .m_7220_(ench.m_6589_() ? Component.m_237115_("pathcraft.spell.identify.curse")
                                : Component.m_237119_())));
        return true;
    }

    /** Briefly make nearby dropped magic items glow and report how many were found. */
    static boolean detectMagic(SpellEffects.Context ctx, FeatureSpec effect) {
        // Glow length is given in seconds and rounded to a whole number, then converted at 20
        // ticks per second, so the default 20 seconds schedules the reset 400 ticks later.
        double radius = effect.number("radius_blocks", 18.0);
        long seconds = Math.round(effect.number("glow_seconds", 20.0));
        // Because && binds tighter than ||, the non-empty effect-list test applies only to the
        // third item check; the first two checks match on their own.
        List<ItemEntity> found = ctx.level().m_6443_(ItemEntity.class,
                ctx.caster().m_20191_().m_82400_(radius),
                item -> item.m_32055_().m_41793_()
                        || item.m_32055_().m_150930_(Items.f_42690_)
                        || item.m_32055_().m_150930_(Items.f_42589_)
                                && !PotionUtils.m_43579_(item.m_32055_()).m_43488_().isEmpty());
        // Each found entity gets its own delayed reset, and the reported count includes every
        // match inside the box built from the radius.
        for (ItemEntity item : found) {
            item.m_146915_(true);
            Scheduler.after(ctx.level().m_7654_(), seconds * 20L, () -> item.m_146915_(false));
        }
        ctx.caster().m_213846_(Component.m_237110_("pathcraft.spell.detect_magic", found.size()));
        return true;
    }

    /** Fill held empty bottles (up to a configured count), or fill a cauldron / place a water source. */
    static boolean createWater(SpellEffects.Context ctx, FeatureSpec effect) {
        ItemStack held = ctx.caster().m_21205_();
        // The bottle path runs before any block targeting, so filling bottles needs no aimed block
        // and no block permission.
        if (held.m_150930_(Items.f_42590_)) { // glass bottles
            // Caps the batch at max_bottles: holding 20 with the default 16 fills 16 and leaves 4
            // in hand; holding 5 fills all 5 and empties the stack.
            int count = Math.min(held.m_41613_(), effect.integer("max_bottles", 16));
            held.m_41774_(count);
            ItemStack full = new ItemStack(Items.f_42589_, count);
            full = PotionUtils.m_43549_(full, Potions.f_43599_);
            // An emptied hand takes the filled stack directly; otherwise it goes to m_36054_ on
            // the caster's m_150109_, and m_36176_ is used only when that returns false.
            if (held.m_41619_()) {
                ctx.caster().m_21008_(InteractionHand.MAIN_HAND, full);
            } else if (!ctx.caster().m_150109_().m_36054_(full)) {
                ctx.caster().m_36176_(full, false);
            }
            return true;
        }
        Optional<BlockHitResult> hit = pickBlock(ctx);
        // With nothing aimed at, or block edits refused, the cast fails without touching the
        // world.
        if (hit.isEmpty() || !SpellEffects.mayChangeBlocks(ctx)) {
            return false;
        }
        BlockState at = ctx.level().m_8055_(hit.get().m_82425_());
        // Fill an empty cauldron.
        if (at.m_60713_(Blocks.f_50256_) && SpellEffects.mayUse(ctx, hit.get())) {
            // Sets the layered cauldron straight to level 3, its top level, so one cast fills it
            // completely.
            ctx.level().m_46597_(hit.get().m_82425_(),
                    Blocks.f_152476_.m_49966_().m_61124_(LayeredCauldronBlock.f_153514_, 3));
            ctx.level().m_5594_(null, hit.get().m_82425_(), SoundEvents.f_11778_, SoundSource.PLAYERS,
                    1.0f, 1.0f);
            return true;
        }
        // The cauldron branch above runs first, so a cauldron can still be filled where loose
        // water may not be placed.
        if (ctx.level().m_6042_().f_63857_()) {
            return false; // no placing water in ultra-warm dimensions such as the Nether
        }
        // Water goes into the neighbour of the hit block on the side that was hit, and only when
        // that space passes m_60795_ and mayPlace; otherwise the cast fails.
        BlockPos place = hit.get().m_82425_().m_121945_(hit.get().m_82434_());
        if (ctx.level().m_8055_(place).m_60795_() && SpellEffects.mayPlace(ctx, place)) {
            ctx.level().m_46597_(place, Blocks.f_49990_.m_49966_());
            ctx.level().m_5594_(null, place, SoundEvents.f_11778_, SoundSource.PLAYERS, 1.0f, 1.0f);
            return true;
        }
        return false;
    }

    /** Prestidigitation: wash the dye off held leather, or cook one held item whose smelting result is edible. */
    static boolean prestidigitation(SpellEffects.Context ctx, FeatureSpec effect) {
        ItemStack held = ctx.caster().m_21205_();
        if (held.m_41619_()) {
            return false;
        }
        // Leather is checked first, so a dyed leather item is washed rather than cooked; m_41113_
        // gates it, so undyed leather falls through to the smelting lookup.
        if (held.m_41720_() instanceof DyeableLeatherItem dyeable && dyeable.m_41113_(held)) {
            dyeable.m_41123_(held);
            return true;
        }
        // Matches the recipe against a one-item copy of the held stack and keeps it only when the
        // result passes m_41614_, so other smelting results never apply.
        Optional<SmeltingRecipe> recipe = ctx.level().m_7465_()
                .m_44015_(RecipeType.f_44108_, new SimpleContainer(held.m_255036_(1)), ctx.level())
                .filter(r -> r.m_8043_(ctx.level().m_9598_()).m_41614_());
        if (recipe.isEmpty()) {
            return false;
        }
        // Exactly one item is consumed per cast whatever the stack size; the output follows the
        // same hand, inventory, then m_36176_ placement as bottled water.
        ItemStack out = recipe.get().m_8043_(ctx.level().m_9598_()).m_41777_();
        held.m_41774_(1);
        if (held.m_41619_()) {
            ctx.caster().m_21008_(InteractionHand.MAIN_HAND, out);
        } else if (!ctx.caster().m_150109_().m_36054_(out)) {
            ctx.caster().m_36176_(out, false);
        }
        ctx.level().m_8767_(ParticleTypes.f_123762_, ctx.caster().m_20185_(),
                ctx.caster().m_20186_() + 1.2, ctx.caster().m_20189_(), 6, 0.2, 0.1, 0.2, 0.01);
        return true;
    }

    /** Dimension door: teleport a short hop to the aimed spot (plus nearby allies). */
    static boolean dimensionDoor(SpellEffects.Context ctx, FeatureSpec effect) {
        double range = effect.number("range_blocks", ctx.range());
        net.minecraft.world.phys.HitResult hit = SpellTargeting.pick(ctx.caster(), range);
        // A miss still gives a destination: the point range blocks from the caster along its
        // m_20154_ vector, starting at m_146892_.
        Vec3 intended = hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS
                ? ctx.caster().m_146892_().m_82549_(ctx.caster().m_20154_().m_82490_(range))
                : hit.m_82450_();
        // If aiming at a block, land on the free space in front of it.
        Vec3 aimed = hit instanceof net.minecraft.world.phys.BlockHitResult block
                && block.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK
                ? intended.m_82549_(Vec3.m_82528_(block.m_82434_().m_122436_()).m_82490_(0.6))
                : intended;
        // Example: hitting the top face of a block whose top is at y 64.0 pushes the aim to 64.6,
        // which becomes the block at y 64 above it; safeSpot then searches up to 3 blocks up or
        // down, and null means nowhere to stand.
        BlockPos landing = safeSpot(ctx, BlockPos.m_274446_(aimed));
        if (landing == null) {
            return false;
        }
        // Try opening a portal to the landing first; otherwise teleport directly.
        double seconds = effect.number("portal_seconds_per_level", PortalDoors.SECONDS_PER_LEVEL);
        // A successful portal ends the spell here: nobody is moved directly and no sound is played
        // by this method.
        if (PortalDoors.open(ctx, seconds, ctx.level(),
                new Vec3(landing.m_123341_() + 0.5, landing.m_123342_() + 1, landing.m_123343_() + 0.5), 1.0)) {
            return true;
        }
        Vec3 origin = ctx.caster().m_20182_();
        List<net.minecraft.world.entity.LivingEntity> companions = new ArrayList<>();
        companions.add(ctx.caster());
        double allyRadius = effect.number("ally_radius_blocks", 2.0);
        // Allies within ally_radius_blocks, judged by SpellEffects.isAlly, join the jump; the
        // caster is added first and excluded from the search so it is never listed twice.
        ctx.level().m_6443_(net.minecraft.world.entity.LivingEntity.class,
                        ctx.caster().m_20191_().m_82400_(allyRadius),
                        other -> other != ctx.caster() && SpellEffects.isAlly(ctx.caster(), other))
                .forEach(companions::add);
        boolean moved = false;
        for (net.minecraft.world.entity.LivingEntity entity : companions) {
            // Each companion keeps its horizontal offset from the caster, so an ally 1 block east
            // lands 1 block east of the landing centre; all land at the landing's y, and their own
            // spots are not checked by safeSpot.
            Vec3 offset = entity.m_20182_().m_82546_(origin);
            net.minecraftforge.event.entity.EntityTeleportEvent.TeleportCommand event =
                    new net.minecraftforge.event.entity.EntityTeleportEvent.TeleportCommand(entity,
                            landing.m_123341_() + 0.5 + offset.f_82479_, landing.m_123342_(),
                            landing.m_123343_() + 0.5 + offset.f_82481_);
            // A cancelled Forge teleport event skips only that entity; listeners may also change
            // the target, which is why the event's coordinates are used below rather than the
            // computed ones.
            if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) {
                continue;
            }
            // Depart with a burst where the traveller stands, and arrive with one at the landing.
            ctx.level().m_8767_(ParticleTypes.f_123760_, entity.m_20185_(), entity.m_20186_() + 1, entity.m_20189_(),
                    30, 0.4, 0.8, 0.4, 0.4);
            entity.m_6021_(event.getTargetX(), event.getTargetY(), event.getTargetZ());
            entity.m_183634_();
            ctx.level().m_8767_(ParticleTypes.f_123760_, event.getTargetX(), event.getTargetY() + 1,
                    event.getTargetZ(), 30, 0.4, 0.8, 0.4, 0.4);
            moved = true;
        }
        // The sound plays once at the landing only if at least one entity moved; if every event
        // was cancelled the spell reports false.
        if (moved) {
            ctx.level().m_5594_(null, landing, SoundEvents.f_11757_, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
        return moved;
    }

    /** A free 2-block standing gap with a solid floor within 3 blocks above or below the target,
     *  or null if none. */
    static BlockPos safeSpot(SpellEffects.Context ctx, BlockPos target) {
        // A target that fails m_46805_ or the world border's m_61937_ check gets no search at all.
        if (!ctx.level().m_46805_(target) || !ctx.level().m_6857_().m_61937_(target)) {
            return null;
        }
        // Search order is 0, 0, +1, -1, +2, -2, +3, -3, so the nearest height wins and upward
        // beats downward at equal distance; the dy 0 spot is simply tested twice.
        for (int dy = 0; dy <= 3; dy++) {
            for (int dir : new int[]{1, -1}) {
                BlockPos feet = target.m_6630_(dy * dir);
                // Feet and head blocks need an empty collision shape and an empty fluid state; the
                // floor needs a non-empty shape, no fluid, and must not be Blocks.f_50450_.
                boolean roomy = ctx.level().m_8055_(feet).m_60812_(ctx.level(), feet).m_83281_()
                        && ctx.level().m_6425_(feet).m_76178_()
                        && ctx.level().m_8055_(feet.m_7494_()).m_60812_(ctx.level(), feet.m_7494_()).m_83281_()
                        && ctx.level().m_6425_(feet.m_7494_()).m_76178_()
                        && !ctx.level().m_8055_(feet.m_7495_()).m_60812_(ctx.level(), feet.m_7495_()).m_83281_()
                        && ctx.level().m_6425_(feet.m_7495_()).m_76178_()
                        && !ctx.level().m_8055_(feet.m_7495_()).m_60713_(Blocks.f_50450_);
                if (roomy) {
                    return feet;
                }
            }
        }
        return null;
    }

    /**
     * Returns only block hits within the context's range; entity hits and misses give an empty
     * Optional.
     */
    private static Optional<BlockHitResult> pickBlock(SpellEffects.Context ctx) {
        net.minecraft.world.phys.HitResult hit = SpellTargeting.pick(ctx.caster(), ctx.range());
        return hit instanceof BlockHitResult block
                && block.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK
                ? Optional.of(block) : Optional.empty();
    }

    /** Read a nearby soul marker's name, cause of death and minutes left. */
    static boolean readMarker(SpellEffects.Context ctx, FeatureSpec effect) {
        // Looks up the marker through Raising.markerNear; with none the caster gets a status
        // message and the cast fails.
        Optional<co.elberio.PathCraft.death.SoulMarkers.Marker> marker =
                co.elberio.PathCraft.death.Raising.markerNear(ctx.caster());
        if (marker.isEmpty()) {
            ctx.caster().m_5661_(Component.m_237115_("pathcraft.marker.nothing_near"), true);
            return false;
        }
        // Converts remaining ticks to whole minutes at 1200 ticks each, rounding down: 3000 ticks
        // left reads as 2 minutes, and an expired marker shows 0 rather than a negative count.
        long left = Math.max(0, (marker.get().expires() - ctx.level().m_46467_()) / 1200);
        ctx.caster().m_213846_(Component.m_237110_("pathcraft.marker.speaks",
                marker.get().name(), marker.get().cause(), left));
        ctx.level().m_8767_(ParticleTypes.f_123746_, marker.get().pos().m_123341_() + 0.5,
                marker.get().pos().m_123342_() + 1, marker.get().pos().m_123343_() + 0.5,
                12, 0.3, 0.5, 0.3, 0.02);
        return true;
    }

    /** Raise Dead: spend material to raise from a nearby soul marker. */
    static boolean raiseDead(SpellEffects.Context ctx, FeatureSpec effect) {
        // The material id comes from the spec's material string, defaulting to minecraft:diamond,
        // and is resolved through the Forge item registry.
        net.minecraft.world.item.Item material = net.minecraftforge.registries.ForgeRegistries.ITEMS
                .getValue(net.minecraft.resources.ResourceLocation.m_135820_(
                        effect.string("material").orElse("minecraft:diamond")));
        int cost = effect.integer("cost", 5);
        co.elberio.PathCraft.death.Raising.Result result = co.elberio.PathCraft.death.Raising.raise(
                ctx.caster(), material, cost, effect.number("reach_blocks", co.elberio.PathCraft.death.Raising.REACH),
                effect.flag("any_time", false), effect.flag("restore_xp", false));
        // Each failure result gets its own status message, the no-material one quoting the cost;
        // particles appear only on DONE, and any other result is silent.
        switch (result) {
            case NO_MARKER -> ctx.caster().m_5661_(Component.m_237115_("pathcraft.marker.nothing_near"), true);
            case ALREADY -> ctx.caster().m_5661_(Component.m_237115_("pathcraft.raise.already"), true);
            case NO_MATERIAL -> ctx.caster().m_5661_(
                    Component.m_237110_("pathcraft.raise.no_material", cost), true);
            case DONE -> ctx.level().m_8767_(ParticleTypes.f_123810_, ctx.caster().m_20185_(),
                    ctx.caster().m_20186_() + 1, ctx.caster().m_20189_(), 30, 0.5, 0.8, 0.5, 0.05);
            default -> {}
        }
        // Only DONE counts as a successful cast.
        return result == co.elberio.PathCraft.death.Raising.Result.DONE;
    }

    /** Cycle the overworld weather clear > rain > thunder; sneaking cycles backwards. */
    static boolean weather(SpellEffects.Context ctx, FeatureSpec effect) {
        ServerLevel level = ctx.level();
        // Casting in any other dimension fails without changing anything.
        if (level.m_46472_() != Level.f_46428_) {
            return false;
        }
        // Encodes the current state as an index into kinds below: thunder 2, rain 1, clear 0; the
        // thunder flag is tested before the rain flag.
        int current = level.m_6106_().m_6534_() ? 2 : (level.m_6106_().m_6533_() ? 1 : 0);
        boolean back = ctx.caster().m_6144_();
        // floorMod wraps both ways: forward from thunder gives clear, and backward from clear
        // gives -1 mod 3 = 2, thunder.
        int next = Math.floorMod(current + (back ? -1 : 1), 3);
        String[] kinds = {"clear", "rain", "thunder"};
        // The duration arrives as a double and is truncated to whole ticks; the default 26000
        // ticks is the length given to the new state.
        int ticks = (int) effect.number("ticks", 26000.0);
        setWeather(ctx, kinds[next], ticks);
        ctx.caster().m_5661_(Component.m_237115_("pathcraft.spell.weather." + kinds[next]), true);
        return true;
    }

    /**
     * Applies a named weather for the given ticks through m_8606_: clear passes ticks as the first
     * argument with both flags false, while rain and thunder pass it as the second, with the last
     * flag true only for thunder; unknown names change nothing.
     */
    static void setWeather(SpellEffects.Context ctx, String kind, int ticks) {
        ServerLevel level = ctx.level();
        if (level.m_46472_() != Level.f_46428_) {
            // Only the overworld's weather is changed.
            return;
        }
        switch (kind) {
            case "clear" -> level.m_8606_(ticks, 0, false, false);
            case "rain" -> level.m_8606_(0, ticks, true, false);
            case "thunder" -> level.m_8606_(0, ticks, true, true);
            default -> {}
        }
    }
}
