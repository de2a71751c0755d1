package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.rules.FarmRules;
import co.elberio.PathCraft.spell.Scheduler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.BonemealEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Farmer's event hooks: trample protection, replanting after a hoe harvest,
 * green thumb and tender's touch on bone meal, and the tender's touch growth aura
 * run from the player tick.
 *
 * <p>Replanting is scheduled one tick after the break, once the harvested block
 * has been removed; the block, the farmland below and the seed are checked again
 * at that point.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class FarmerEvents {

    /** Vertical reach of the growth aura above and below the player. */
    private static final int UP = 2, DOWN = 2;

    private static CompiledCharacter of(Player player) {
        return CharacterService.compiled(player);
    }

    @SubscribeEvent
    public static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        // Only server players are protected; other entities trample as usual.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Players with green eye never trample farmland.
        if (of(player).featuresOfType("pathcraft:green_eye").findAny().isEmpty()) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onHarvest(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        BlockState state = event.getState();
        // Only crop blocks are replanted. Stems, nether wart, cocoa and berry bushes are not.
        if (!(state.m_60734_() instanceof CropBlock crop)) return;
        // Only a fully grown crop triggers replanting.
        if (!crop.m_52307_(state)) return;
        // The hoe must be in the main hand.
        if (!(player.m_21205_().m_41720_() instanceof HoeItem)) return;
        if (of(player).featuresOfType("pathcraft:replant").findAny().isEmpty()) return;

        BlockPos at = event.getPos().m_7949_();
        // The player, level and crop are captured now. Everything about the spot is checked again
        // when this runs.
        Scheduler.after(level.m_7654_(), 1, () -> replant(player, level, at, crop));
    }

    /**
     * Replants the crop at its first stage, paid with one matching seed from the
     * player's inventory.
     */
    private static void replant(ServerPlayer player, ServerLevel level, BlockPos at, CropBlock crop) {
        // If the spot was refilled in the meantime, nothing is planted and no seed is taken.
        if (!level.m_8055_(at).m_60795_()) return;
        if (!level.m_8055_(at.m_7495_()).m_60713_(Blocks.f_50093_)) return;

        // The seed is the crop's clone item for its default state, matched by item identity.
        Item seed = crop.m_7397_(level, at, crop.m_49966_()).m_41720_();
        // Slots are scanned in order, and the first matching stack pays.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() != seed) continue;
            // Age 0 is the first stage.
            level.m_46597_(at, crop.m_52289_(0));
            // Creative players keep their seed.
            if (!player.m_7500_()) stack.m_41774_(1);
            return;
        }
        // No seed in the inventory: nothing is replanted.
    }

    @SubscribeEvent
    public static void onBoneMeal(BonemealEvent event) {
        // Client-side events are ignored; every effect here is server-side.
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Green thumb handles the use by itself.
        if (greenThumb(event, player)) return;

        // Tender's touch may give back the bone meal used on a valid target.
        double spare = of(player).featuresOfType("pathcraft:tenders_touch")
                .mapToDouble(f -> f.number("spare_chance", 0.5)).max().orElse(0.0);
        // A refund needs a positive chance and a block that accepts bone meal.
        if (spare <= 0 || !(event.getBlock().m_60734_() instanceof BonemealableBlock growable)) return;
        // If the bone meal cannot be used on the block, nothing is given back.
        if (!growable.m_7370_(event.getLevel(), event.getPos(), event.getBlock(), false)) return;
        // The roll is in [0, 1), so a spare chance of 0.5 refunds about half the uses. Creative
        // players are skipped.
        if (player.m_7500_() || player.m_217043_().m_188500_() >= spare) return;
        // Gives back one bone meal.
        event.getStack().m_41769_(1);
    }

    /**
     * Advances a crop by the configured number of stages at once, capped at its
     * final stage.
     */
    static boolean greenThumb(BonemealEvent event, ServerPlayer player) {
        // The strongest green thumb instance counts, with 5 stages when it sets none.
        int stages = of(player).featuresOfType("pathcraft:green_thumb")
                .mapToInt(f -> f.integer("stages", 5)).max().orElse(0);
        if (stages <= 0) return false;
        if (!(event.getBlock().m_60734_() instanceof CropBlock crop)) return false;
        // A crop at its final stage falls through to normal bone meal and tender's touch.
        if (crop.m_52307_(event.getBlock())) return false;
        if (!(event.getLevel() instanceof ServerLevel level)) return false;

        // With age 2, max 7 and 5 stages, the crop goes to 7. From age 4 it is capped at min(7, 9)
        // = 7.
        int stage = Math.min(crop.m_7419_(), crop.m_52305_(event.getBlock()) + stages);
        // Flag 2 sends the change to clients.
        level.m_7731_(event.getPos(), crop.m_52289_(stage), 2);
        level.m_46796_(1505, event.getPos(), 0);     // the bone meal particles
        event.setResult(Event.Result.ALLOW);         // bone meal used, vanilla growth skipped
        return true;
    }

    /** Whether the state is a randomly ticking growable plant. */
    private static boolean grows(BlockState state) {
        return state.m_60823_() && (state.m_60734_() instanceof CropBlock
                || state.m_60734_() instanceof net.minecraft.world.level.block.StemBlock
                || state.m_60734_() instanceof net.minecraft.world.level.block.NetherWartBlock
                || state.m_60734_() instanceof net.minecraft.world.level.block.CocoaBlock
                || state.m_60734_() instanceof net.minecraft.world.level.block.SweetBerryBushBlock);
    }

    // ---- the standing aura ----

    /**
     * One application of the aura: pick random blocks in the box around the player
     * and random-tick the growable ones.
     *
     * @return how many blocks were ticked
     */
    public static int aura(ServerLevel level, ServerPlayer player) {
        FeatureSpec touch = of(player).featuresOfType("pathcraft:tenders_touch").findFirst().orElse(null);
        if (touch == null) return 0;

        // Radius 8 when the feature sets none.
        int radius = touch.integer("radius", 8);
        // The number of tries depends on the box volume and the growth rate.
        int samples = FarmRules.auraSamples(FarmRules.volume(radius, UP, DOWN), touch.number("growth", 0.25));
        BlockPos centre = player.m_20183_();
        int ticked = 0;
        for (int i = 0; i < samples; i++) {
            // Offsets are uniform in [-radius, radius] horizontally and [-DOWN, UP] vertically.
            // Samples may repeat, so one plant can be ticked twice in a pass.
            BlockPos at = centre.m_7918_(
                    level.f_46441_.m_188503_(2 * radius + 1) - radius,
                    level.f_46441_.m_188503_(UP + DOWN + 1) - DOWN,
                    level.f_46441_.m_188503_(2 * radius + 1) - radius);
            BlockState state = level.m_8055_(at);
            // Samples that land on non-growing blocks are spent anyway, so sparse fields get fewer
            // ticks.
            if (!grows(state)) continue;
            // Advance the plant with its own random tick.
            state.m_222972_(level, at, level.f_46441_);
            ticked++;
        }
        return ticked;
    }

    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both phases. Only END is taken, so the aura runs at most once per
        // tick.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if ((player.f_19797_ % 20) != 11) return;        // once a second
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        aura(level, player);
    }

    private FarmerEvents() {}
}
