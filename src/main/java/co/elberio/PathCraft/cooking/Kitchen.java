/*
 * Tracks the cooking stations a skilled player last used and marks the food made there with that
 * cook's quality. Furnace menus opening or closing, and campfire right-clicks with a cookable
 * item, call record(), which stores a Hearth keyed by dimension and position. Each level tick then
 * keeps lit stations alive, runs extra campfire cook ticks, marks furnace output, and checks
 * crafting result slots. onItem marks food dropped at a recorded campfire, and onEaten turns marks
 * into saturation and hearty effects. The static maps HEARTHS, CARRY and TOLD are shared by all
 * handlers and cleared when the server stops.
 */
package co.elberio.PathCraft.cooking;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.rules.ChefMarks;
import co.elberio.PathCraft.skills.SkillService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Kitchen {
    public static final String CRAFT = "pathcraft:craft_cooking";
    public static final TagKey<Item> MEALS = TagKey.m_203882_(Registries.f_256913_,
            Objects.requireNonNull(ResourceLocation.m_135820_("pathcraft:meals")));
    /**
     * Lifetime of a hearth record: 20 × 60 = 1200 game ticks; tick() keeps pushing the expiry
     * forward while the station burns.
     */
    public static final long RECORD_TICKS = 20L * 60L;
    /**
     * Regeneration length in ticks for hearty meals: 10 × 20 = 200.
     */
    public static final int HEARTY_REGENERATION_TICKS = 10 * 20;
    public static final float HEARTY_ABSORPTION = 2.0F;

    // until is the game time the record expires; mark is the quality percent; factor scales campfire
    // cook time (below 1 is faster)
    private record Hearth(long until, int mark, double factor) {}
    /**
     * Keyed by GlobalPos so the same coordinates in different dimensions stay separate records.
     */
    private static final Map<GlobalPos, Hearth> HEARTHS = new HashMap<>();
    // campfire cook-speed carry-over, per hearth
    private static final Map<GlobalPos, Double> CARRY = new HashMap<>();

    private Kitchen() {}

    // Quality mark percent for this cook's meals, from their cooking skill.
    public static int markPercent(CompiledCharacter compiled) {
        // The result feeds every mark; a value of zero or less means nothing gets marked, since
        // record() and markOutput() both treat it as no quality.
        return ChefMarks.percent(SkillService.rate(compiled, CRAFT, "pathcraft:cooking_saturation"));
    }

    // Fast Campfire: campfire cooking takes 1/multiplier of the usual time, so the factor is 1/multiplier.
    public static double campfireFactor(CompiledCharacter compiled) {
        // Without the unlock the factor is 1.0 (normal speed); multiplier 2 (also the default)
        // gives 0.5, and multipliers below 1 are clamped to 1, so the factor never exceeds 1.
        return SkillService.unlock(compiled, "pathcraft:fast_campfire")
                .map(f -> 1.0 / Math.max(1.0, f.number("multiplier", 2.0))).orElse(1.0);
    }

    public static boolean hearty(CompiledCharacter compiled)   { return SkillService.unlock(compiled, "pathcraft:hearty_meals").isPresent(); }
    public static boolean gourmet(CompiledCharacter compiled)  { return SkillService.unlock(compiled, "pathcraft:gourmet").isPresent(); }
    public static boolean canFeast(CompiledCharacter compiled) { return SkillService.unlock(compiled, "pathcraft:feast").isPresent(); }

    private static GlobalPos at(ServerLevel level, BlockPos pos) { return GlobalPos.m_122643_(level.m_46472_(), pos); }

    private static void record(ServerPlayer player, ServerLevel level, BlockPos pos) {
        CompiledCharacter compiled = CharacterService.compiled(player);
        int mark = markPercent(compiled);
        double factor = campfireFactor(compiled);
        // The record is dropped when it would neither mark food nor speed cooking; otherwise it is
        // overwritten, so the last player to use a station decides its mark and factor.
        if (mark <= 0 && !(factor < 1.0)) {
            HEARTHS.remove(at(level, pos));
        } else {
            // Expiry is the current game time plus 1200 ticks.
            HEARTHS.put(at(level, pos), new Hearth(level.m_46467_() + RECORD_TICKS, mark, factor));
        }
    }

    // Records the hearth at pos for this player.
    public static void noteUsed(ServerPlayer player, BlockPos pos) {
        record(player, player.m_284548_(), pos);
    }

    // Whether a live hearth record exists at pos.
    public static boolean recorded(ServerLevel level, BlockPos pos) {
        Hearth h = HEARTHS.get(at(level, pos));
        // An expired record still in the map counts as not recorded until tick() removes it.
        return h != null && h.until() > level.m_46467_();
    }

    private static void noteMenu(PlayerContainerEvent event) {
        AbstractContainerMenu menu = event.getContainer();
        // Only furnace-type menus whose first slot belongs to a furnace block entity on a server
        // level, opened by a server player, are handled; the position comes from that slot's
        // container.
        if (menu instanceof AbstractFurnaceMenu && !menu.f_38839_.isEmpty()
                && menu.f_38839_.get(0).f_40218_ instanceof AbstractFurnaceBlockEntity furnace
                && furnace.m_58904_() instanceof ServerLevel level
                && event.getEntity() instanceof ServerPlayer player) {
            record(player, level, furnace.m_58899_());
            // Marks whatever already sits in the output using the record just written, which is
            // null if record() removed it.
            markOutput(level, furnace, HEARTHS.get(at(level, furnace.m_58899_())));
        }
    }

    /**
     * Handling both open and close refreshes the expiry on close and marks output produced while
     * the menu was open.
     */
    @SubscribeEvent public static void onOpen(PlayerContainerEvent.Open event) { noteMenu(event); }
    @SubscribeEvent public static void onClose(PlayerContainerEvent.Close event) { noteMenu(event); }

    // Placing a cookable item on a campfire records it as this cook's hearth.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        // Low priority plus the cancel check lets other handlers veto the click before a hearth is
        // recorded.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) return;
        // Records only when the campfire's recipe lookup for the held stack finds a recipe.
        if (level.m_7702_(event.getPos()) instanceof CampfireBlockEntity campfire
                && campfire.m_59051_(event.getItemStack()).isPresent()) {
            record(player, level, event.getPos());
        }
    }

    private static void markOutput(ServerLevel level, AbstractFurnaceBlockEntity furnace, Hearth h) {
        if (h == null || h.mark() <= 0) return;
        ItemStack output = furnace.m_8020_(2);
        // Slot 2 is the output; empty, non-food or already marked stacks are skipped so a stack is
        // never marked twice.
        if (output.m_41619_() || !output.m_41614_() || ChefFood.marked(output)) return;
        ChefFood.mark(output, h.mark(), false);
        // Flags the furnace as changed so the altered output stack is saved.
        furnace.m_6596_();
    }

    // Food appearing as an item entity at a recorded campfire is marked for the cook who recorded it.
    @SubscribeEvent public static void onItem(EntityJoinLevelEvent event) {
        // Cheap exits first, because this fires for every entity joining any level.
        if (event.getLevel().f_46443_ || HEARTHS.isEmpty()) return;
        if (!(event.getEntity() instanceof ItemEntity item)
                || !(event.getLevel() instanceof ServerLevel level)) return;
        ItemStack stack = item.m_32055_();
        if (!stack.m_41614_() || ChefFood.marked(stack)) return;
        // Looked up by the item entity's block position, so only items appearing inside the
        // campfire's own block match.
        Hearth h = HEARTHS.get(at(level, item.m_20183_()));
        // Only while the record is live and a campfire is still at that spot.
        if (h != null && h.mark() > 0 && h.until() > level.m_46467_()
                && level.m_7702_(item.m_20183_()) instanceof CampfireBlockEntity) {
            ChefFood.mark(stack, h.mark(), false);
        }
    }

    /**
     * Game time of the last feast refusal message per player UUID, used to throttle messages.
     */
    private static final Map<UUID, Long> TOLD = new HashMap<>();

    // Marks a meal in the player's crafting result slot, or clears a feast the player can't make yet.
    private static void markCrafted(ServerPlayer player) {
        AbstractContainerMenu menu = player.f_36096_;
        // Only the crafting-table menu or the player's own inventory menu is checked; slot 0 is
        // the result slot.
        if (!(menu instanceof CraftingMenu) && menu != player.f_36095_) return;
        ItemStack result = menu.m_38853_(0).m_7993_();
        if (result.m_41619_()) return;
        if (result.m_41720_() instanceof FeastItem) {
            // Without the Feast skill the result is emptied; the player is told at most every 60 ticks.
            if (canFeast(CharacterService.compiled(player))) return;
            menu.m_38853_(0).m_5852_(ItemStack.f_41583_);
            long now = player.m_9236_().m_46467_();
            // The -1000 default makes the first refusal always send; after a message at time 100,
            // the next can go out at 160 or later.
            if (now - TOLD.getOrDefault(player.m_20148_(), -1000L) >= 60L) {
                TOLD.put(player.m_20148_(), now);
                player.m_5661_(Component.m_237115_("pathcraft.feast.unskilled"), true);
            }
            return;
        }
        if (!result.m_204117_(MEALS) || ChefFood.marked(result)) return;
        CompiledCharacter compiled = CharacterService.compiled(player);
        // Crafted meals also carry the hearty and gourmet flags, unlike furnace and campfire
        // marks.
        ChefFood.mark(result, markPercent(compiled), hearty(compiled), gourmet(compiled));
    }

    /**
     * Lets other code run the result-slot check at once instead of waiting for the next level
     * tick.
     */
    public static void markCraftedFor(ServerPlayer player) {
        markCrafted(player);
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)) return;
        // second is true once every 20 game ticks, which throttles furnace output marking.
        if (!HEARTHS.isEmpty()) tick(level, level.m_46467_() % 20L == 0L);
        // Runs every tick for each player in this level, so a feast result is cleared before it
        // can be taken in most cases.
        for (ServerPlayer player : level.m_6907_()) markCrafted(player);
    }

    // Hearth-carry. Extends a recorded hearth's life and applies its speed factor.
    public static void tick(ServerLevel level, boolean second) {
        // Iterates over a copy because the loop puts and removes entries.
        for (Map.Entry<GlobalPos, Hearth> e : new ArrayList<>(HEARTHS.entrySet())) {
            GlobalPos gp = e.getKey();
            // Entries in other dimensions or unloaded chunks are left untouched here; they neither
            // expire nor refresh until their own level ticks with the chunk loaded.
            if (gp.m_122640_() != level.m_46472_() || !level.m_46749_(gp.m_122646_())) continue;

            Hearth h = e.getValue();
            BlockEntity block = level.m_7702_(gp.m_122646_());
            BlockState state = level.m_8055_(gp.m_122646_());
            boolean burning = false;

            if (block instanceof CampfireBlockEntity campfire) {
                // Burning needs the lit property set and at least one non-empty cooking slot.
                burning = state.m_61138_(CampfireBlock.f_51227_)
                        && state.m_61143_(CampfireBlock.f_51227_)
                        && campfire.m_59065_().stream().anyMatch(s -> !s.m_41619_());
                if (burning && h.factor() < 1.0) {
                    // Run 1/factor - 1 extra cook ticks per tick, carrying the fractional remainder
                    // so the average comes out exact.
                    double owed = CARRY.getOrDefault(gp, 0.0) + 1.0 / h.factor() - 1.0;
                    while (owed >= 1.0) {
                        // Runs the campfire's own cook tick, so extra progress follows vanilla
                        // cooking rules.
                        CampfireBlockEntity.m_155306_(level, gp.m_122646_(), state, campfire);
                        owed -= 1.0;
                    }
                    CARRY.put(gp, owed);
                }
            } else if (block instanceof AbstractFurnaceBlockEntity furnace) {
                // Furnaces keep their record while lit and get their output marked once a second.
                burning = state.m_61138_(AbstractFurnaceBlock.f_48684_) && state.m_61143_(AbstractFurnaceBlock.f_48684_);
                if (second) markOutput(level, furnace, h);
            } else {
                // The station was broken or replaced, so its record and carry-over are dropped.
                HEARTHS.remove(gp); CARRY.remove(gp); continue;
            }

            // While burning this is true on every tick after the record was set, so a lit station
            // never expires; only an unlit one reaches the removal branch.
            if (burning && h.until() - level.m_46467_() < RECORD_TICKS) {
                HEARTHS.put(gp, new Hearth(level.m_46467_() + RECORD_TICKS, h.mark(), h.factor()));
            } else if (h.until() <= level.m_46467_()) {
                HEARTHS.remove(gp); CARRY.remove(gp);
            }
        }
    }

    // Clears all kitchen state when the server stops.
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The maps are static and would otherwise survive into the next server started in the same
        // JVM.
        TOLD.clear();
        HEARTHS.clear();
        CARRY.clear();
    }

    @SubscribeEvent
    public static void onEaten(LivingEntityUseItemEvent.Finish event) {
        // Only server-side players get bonuses.
        if (event.getEntity().m_9236_().f_46443_ || !(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getItem();
        if (!ChefFood.marked(stack) || !stack.m_41614_()) return;

        float extra = ChefFood.extraSaturation(stack, player);
        if (extra > 0f) {
            FoodData data = player.m_36324_();
            // Extra saturation is capped by the player's current food level.
            data.m_38717_(Math.min(data.m_38722_() + extra, data.m_38702_()));
        }

        if (ChefFood.hearty(stack)) {
            boolean gourmet = ChefFood.gourmet(stack);
            // A non-gourmet meal gives regeneration when hurt and absorption at full health; a
            // gourmet meal gives both.
            if (gourmet || player.m_21223_() < player.m_21233_())
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, HEARTY_REGENERATION_TICKS, 0));
            if (gourmet || player.m_21223_() >= player.m_21233_())
                player.m_7911_(Math.max(player.m_6103_(), HEARTY_ABSORPTION));
        }
    }
}
