package co.elberio.PathCraft.item;

import co.elberio.PathCraft.spell.ItemCasting;
import co.elberio.PathCraft.spell.TempBlocks;
import co.elberio.PathCraft.world.StandingBlocks;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * One wondrous tool. Most kinds act when used; the lantern acts while it is
 * held ({@link #inventoryTick}).
 *
 * <p>The kinds are:
 * <dl>
 *   <dt>Bag of Holding</dt>        <dd>{@link BagContainer} opened as a chest menu.</dd>
 *   <dt>Portable Hole</dt>         <dd>{@link PortableHole}; casts {@code pathcraft:passwall} when no hole is available.</dd>
 *   <dt>Decanter of Endless Water</dt> <dd>places a water block against the clicked face.</dd>
 *   <dt>Lantern of Revealing</dt>  <dd>makes nearby invisible entities glow while held.</dd>
 *   <dt>Stone of Alarm</dt>        <dd>casts the {@code pathcraft:alarm} spell.</dd>
 *   <dt>Rope of Climbing</dt>      <dd>temporary ladders up the clicked wall.</dd>
 *   <dt>Immovable Rod</dt>         <dd>See {@link StandingBlocks}.</dd>
 *   <dt>Handy Haversack</dt>       <dd>{@link WornItems#openPack}.</dd>
 *   <dt>Winged Boots</dt>          <dd>{@link WornItems#flyInBoots}, with charges that recharge over time.</dd>
 *   <dt>Onyx Dog / Obsidian Steed / Golden Lion</dt> <dd>{@link Figurines}.</dd>
 * </dl>
 */
public final class WondrousTool extends Item implements ICurioItem {
    public enum Kind {
        BAG_OF_HOLDING("minecraft:ender_chest", 4),
        PORTABLE_HOLE("minecraft:black_wool", 5),
        DECANTER_OF_ENDLESS_WATER("minecraft:water_bucket", 2),
        LANTERN_OF_REVEALING("minecraft:soul_lantern", 3),
        STONE_OF_ALARM("minecraft:bell", 2),
        ROPE_OF_CLIMBING("minecraft:lead", 2),
        IMMOVABLE_ROD("minecraft:lightning_rod", 3),
        HANDY_HAVERSACK("minecraft:barrel", 3),
        WINGED_BOOTS("minecraft:leather_boots", 5),
        ONYX_DOG("minecraft:coal_block", 3),
        OBSIDIAN_STEED("minecraft:obsidian", 4),
        GOLDEN_LION("minecraft:gold_block", 5);

        private final String base;
        private final int points;

        Kind(String base, int points) {
            this.base = base;
            this.points = points;
        }

        public String base() {
            return base;
        }

        /** Point value of this kind. */
        public int points() {
            return points;
        }

        /**
         * Locale.ROOT keeps the mapping independent of the server's locale; BAG_OF_HOLDING becomes
         * "bag_of_holding".
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Maximum winged-boot charges. */
    public static final int BOOT_CHARGES = 3;

    /** Ticks to regain one boot charge. */
    public static final long BOOT_RECHARGE_TICKS = 24_000L;

    /** Caster level the boots fly at. */
    public static final int BOOT_CASTER_LEVEL = 5;

    /**
     * Charges stored at the last spend; a stack without this key counts as fully charged.
     */
    private static final String CHARGES = "FlyCharges";

    /**
     * Game time the recharge clock counts from.
     */
    private static final String CHARGES_AT = "FlyAt";

    /** Most ladder blocks the rope places. */
    private static final int ROPE_LENGTH = 12;

    /** How long the rope's ladders stay. */
    private static final long ROPE_TICKS = 12_000L;

    /** Cooldown after casting passwall from the portable hole. */
    private static final int COOLDOWN_TICKS = 1_200;

    private final Kind kind;

    public WondrousTool(Kind kind) {
        super(new Item.Properties().m_41487_(1));
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    /**
     * All work happens on the server; on the client the early return only reports the hand use.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_ || !(player instanceof ServerPlayer server)) {
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        switch (kind) {
            case BAG_OF_HOLDING -> {
                BagContainer bag = new BagContainer(stack);
                server.m_5893_(new SimpleMenuProvider((id, inventory, owner) ->
                        ChestMenu.m_39237_(id, inventory, bag), Component.m_237115_(m_5524_())));
            }
            case PORTABLE_HOLE -> {
                // The passwall cooldown is checked before casting, and it is set only when the
                // cast actually starts.
                if (!PortableHole.available(server)) {
                    // Without a hole available, cast passwall instead.
                    if (!server.m_36335_().m_41519_(this)
                            && ItemCasting.invoke(server, "pathcraft:passwall", BOOT_CASTER_LEVEL)) {
                        server.m_36335_().m_41524_(this, COOLDOWN_TICKS);
                    }
                } else if (server.m_6144_() && PortableHole.putAway(server, stack)) {
                    // A short cooldown stops one held click from putting away and reopening the
                    // hole.
                    server.m_36335_().m_41524_(this, PortableHole.COOLDOWN_TICKS);
                }
            }
            case HANDY_HAVERSACK -> WornItems.openPack(server, stack);
            case ONYX_DOG, OBSIDIAN_STEED, GOLDEN_LION ->
                    Figurines.use(server, stack, "pathcraft:" + kind.id());
            case IMMOVABLE_ROD -> {
                // Planted where the player is looking.
                if (StandingBlocks.place(server, StandingBlocks.aimed(server))) {
                    // The short cooldown is set only when a block was actually placed.
                    server.m_36335_().m_41524_(this, 10);
                }
            }
            case STONE_OF_ALARM -> {
                if (!server.m_36335_().m_41519_(this)
                        && ItemCasting.invoke(server, "pathcraft:alarm", BOOT_CASTER_LEVEL)) {
                    // 1_200 * 5 = 6_000 ticks between alarms.
                    server.m_36335_().m_41524_(this, COOLDOWN_TICKS * 5);
                }
            }
            default -> {
                // The decanter and rope act on a clicked block; the lantern while held.
            }
        }
        // The false flag is passed on every server path, including when nothing happened.
        return InteractionResultHolder.m_19092_(stack, false);
    }

    /**
     * Acts on the server only; the client path mirrors use().
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (level.f_46443_ || !(context.m_43723_() instanceof ServerPlayer server)) {
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // The block in front of the clicked face, not the clicked block itself.
        BlockPos at = context.m_8083_().m_121945_(context.m_43719_());
        if (kind == Kind.PORTABLE_HOLE) {
            // PASS leaves the click to use(), which casts passwall when no hole is available.
            if (!PortableHole.available(server)) return InteractionResult.PASS;
            // During the cooldown the click is still consumed, so nothing else reacts to it.
            if (server.m_36335_().m_41519_(this)) return InteractionResult.CONSUME;
            // Sneaking puts the hole away; otherwise it opens at the clicked face.
            if (server.m_6144_()
                    ? PortableHole.putAway(server, context.m_43722_())
                    : PortableHole.open(server, context.m_43722_(), context.m_8083_(),
                            context.m_43719_(), context.m_43720_())) {
                server.m_36335_().m_41524_(this, PortableHole.COOLDOWN_TICKS);
            }
            return InteractionResult.CONSUME;
        }
        if (kind == Kind.DECANTER_OF_ENDLESS_WATER) {
            // Water evaporates in ultra-warm dimensions; only the fizz is played.
            if (level.m_6042_().f_63857_()) {
                level.m_5594_(null, at, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.6F, 1.0F);
                return InteractionResult.CONSUME;
            }
            // The water only goes where the block-place event allows it.
            if (level.m_8055_(at).m_247087_() && mayPlace(server, level, at)) {
                // Flags 11 combine the update bits 1, 2 and 8.
                level.m_7731_(at, Blocks.f_49990_.m_49966_(), 11);
                level.m_5594_(null, at, SoundEvents.f_11778_, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            return InteractionResult.CONSUME;
        }
        if (kind == Kind.IMMOVABLE_ROD) {
            // Clicking a standing block removes it; otherwise one is placed against the face.
            if (!StandingBlocks.remove(server, context.m_8083_())) {
                StandingBlocks.place(server, at);
            }
            return InteractionResult.CONSUME;
        }
        if (kind == Kind.ROPE_OF_CLIMBING) {
            Direction face = context.m_43719_();
            // Only horizontal faces get a rope; top and bottom clicks are consumed without effect.
            if (face.m_122434_().m_122479_()) climb(server, (ServerLevel) level, context.m_8083_(), face);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Whether {@code player} may place a block at {@code pos}, as decided by
     * Forge's block-place event.
     */
    static boolean mayPlace(ServerPlayer player, Level level, BlockPos pos) {
        BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
        return !MinecraftForge.EVENT_BUS.post(
                new BlockEvent.EntityPlaceEvent(snapshot, level.m_8055_(pos), player));
    }

    /** Temporary ladders from the clicked face upward. */
    private static void climb(ServerPlayer player, ServerLevel level, BlockPos wall, Direction face) {
        // Ladders run from the clicked block's height up to ROPE_LENGTH - 1 above it. Each hangs
        // on the wall block behind it, facing out of the clicked face.
        int put = 0;
        for (int i = 0; i < ROPE_LENGTH; i++) {
            BlockPos behind = wall.m_6630_(i);
            BlockPos here = behind.m_121945_(face);
            // The ladder stops at the first air gap, unsturdy wall face or refused placement.
            BlockState ladder = Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, face);
            if (!level.m_8055_(here).m_60795_()
                    || !level.m_8055_(behind).m_60783_(level, behind, face)
                    || !mayPlace(player, level, here)) break;
            TempBlocks.place(level, here, ladder, ROPE_TICKS);
            put++;
        }
        // The sound plays only when at least one ladder was placed.
        if (put > 0) level.m_5594_(null, wall, SoundEvents.f_12024_, SoundSource.BLOCKS, 1.0F, 0.8F);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {
        if (kind != Kind.LANTERN_OF_REVEALING || level.f_46443_ || !(holder instanceof ServerPlayer player)) {
            return;
        }
        // Only while held in the main or off hand, once a second.
        if (!selected && player.m_21206_() != stack) return;
        // Runs when the tick count is a multiple of 20.
        if (player.f_19797_ % 20 != 0) return;
        // 16 blocks out from the player's bounding box on every side; the holder is excluded.
        for (LivingEntity unseen : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(16.0),
                e -> e != player && e.m_20145_() && e.m_6084_())) {
            // 60 ticks outlasts the 20-tick interval, so the glow stays unbroken while held and
            // fades within 3 seconds after.
            unseen.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, true, false));
        }
    }

    /** Charges available at {@code now}, never more than {@link #BOOT_CHARGES}. */
    public static int bootCharges(ItemStack boots, long now) {
        CompoundTag tag = boots.m_41783_();
        // A missing tag or key means the boots were never spent.
        if (tag == null || !tag.m_128441_(CHARGES)) return BOOT_CHARGES;
        int held = tag.m_128451_(CHARGES);
        // The max guards against a stored time ahead of now. Example: held 1, FlyAt 1_000, now
        // 50_000 gives 49_000 / 24_000 = 2 gained, capped at 3.
        long gained = Math.max(0L, now - tag.m_128454_(CHARGES_AT)) / BOOT_RECHARGE_TICKS;
        return (int) Math.min(BOOT_CHARGES, held + gained);
    }

    /**
     * Spends a charge. From a full set the recharge clock starts at {@code now};
     * otherwise it advances by whole recharge periods, keeping partial progress.
     */
    public static boolean spendBootCharge(ItemStack boots, long now) {
        int held = bootCharges(boots, now);
        if (held <= 0) return false;
        CompoundTag tag = boots.m_41784_();
        // Division runs before multiplication, so only whole periods move the clock. Example:
        // FlyAt 0, now 30_000 gives 24_000, keeping 6_000 ticks of progress. From full, surplus
        // progress is dropped.
        long at = held == BOOT_CHARGES ? now
                : tag.m_128454_(CHARGES_AT) + (now - tag.m_128454_(CHARGES_AT)) / BOOT_RECHARGE_TICKS
                * BOOT_RECHARGE_TICKS;
        // held already includes recharged charges, so the stored count absorbs them along with the
        // clock move.
        tag.m_128405_(CHARGES, held - 1);
        tag.m_128356_(CHARGES_AT, at);
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("pathcraft.wondrous." + kind.id() + ".desc")
                .m_130940_(ChatFormatting.GRAY));
        if (Figurines.is(kind)) {
            long wait = level == null ? 0L : Figurines.waitTicks(stack, level.m_46467_());
            // Ceiling division in COOLDOWN_TICKS units: a wait of 1 shows 1, 1_201 shows 2, 0
            // shows ready.
            tooltip.add(Component.m_237110_(wait > 0L ? "pathcraft.wondrous.figurine.waiting"
                    : "pathcraft.wondrous.figurine.ready", (wait + COOLDOWN_TICKS - 1) / COOLDOWN_TICKS)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        if (kind == Kind.WINGED_BOOTS) {
            // Without a level, now is 0; the max in bootCharges then yields the stored count
            // without recharge.
            long now = level == null ? 0L : level.m_46467_();
            tooltip.add(Component.m_237110_("pathcraft.wondrous.winged_boots.charges",
                    bootCharges(stack, now), BOOT_CHARGES)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
