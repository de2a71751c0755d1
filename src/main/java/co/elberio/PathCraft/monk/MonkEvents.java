package co.elberio.PathCraft.monk;

import co.elberio.PathCraft.character.CharacterService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The monk event glue: the flurry attack-speed modifier, and Stone Fist dig speed and harvesting for
 * bare-handed monks on tool-mined blocks.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class MonkEvents {
    private MonkEvents() {}

    /** Every 10 ticks, syncs the flurry modifier: the flurry share while bare-handed, otherwise off. */
    @SubscribeEvent
    public static void onTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both START and END; reacting to END alone keeps this to one run per
        // tick.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        // Only server players, and only when f_19797_ mod 10 is 3, so the sync runs once every ten
        // ticks.
        if (!(event.player instanceof ServerPlayer sp) || (sp.f_19797_ % 10) != 3) return;
        // When not bare-handed the share is 0, which removes the modifier.
        setFlurry(sp, Monk.bare(sp) ? Monk.flurry(CharacterService.compiled(sp)) : 0.0);
    }

    /**
     * A name-based UUID is the same on every run, so a modifier already on the player is found and
     * replaced rather than duplicated.
     */
    private static final java.util.UUID FLURRY =
            java.util.UUID.nameUUIDFromBytes("pathcraft:flurry_of_blows".getBytes(java.nio.charset.StandardCharsets.UTF_8));

    /** Sync the flurry modifier to a share (0 = off); skips the write when nothing changed. */
    public static void setFlurry(ServerPlayer sp, double share) {
        var speed = sp.m_21051_(Attributes.f_22283_);
        if (speed == null) return;
        var have = speed.m_22111_(FLURRY);
        // Exact comparison skips the remove-and-add when the share is unchanged.
        if (have != null && have.m_22218_() == share) return;
        // Removing before adding leaves at most one flurry modifier. A share of 0 or less ends
        // with none.
        speed.m_22120_(FLURRY);
        if (share > 0) {
            // MULTIPLY_BASE adds share times the base value: 0.25 raises it by a quarter of base.
            speed.m_22118_(new AttributeModifier(FLURRY, "PathCraft flurry of blows", share,
                    AttributeModifier.Operation.MULTIPLY_BASE));
        }
    }

    /**
     * True when the state carries any one of the four tags checked.
     */
    static boolean toolBlock(BlockState state) {
        return state.m_204336_(net.minecraft.tags.BlockTags.f_144282_)
                || state.m_204336_(net.minecraft.tags.BlockTags.f_144280_)
                || state.m_204336_(net.minecraft.tags.BlockTags.f_144283_)
                || state.m_204336_(net.minecraft.tags.BlockTags.f_144281_);
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        // Applies only to bare-handed players on tool-tagged blocks.
        if (!Monk.bare(player) || !toolBlock(event.getState())) return;
        Monk.digTier(CharacterService.compiled(player)).ifPresent(tier -> {
            // Speed up only when the tier could harvest the block and its speed beats a bare hand.
            if (!TierSortingRegistry.isCorrectTierForDrops(tier, event.getState())
                    || tier.m_6624_() <= 1f) return;
            // Multiplies the speed already set by earlier handlers: 1.0 with a tier value of 6
            // becomes 6.0.
            event.setNewSpeed(event.getNewSpeed() * tier.m_6624_());
        });
    }

    @SubscribeEvent
    public static void onHarvestCheck(PlayerEvent.HarvestCheck event) {
        Player player = event.getEntity();
        // Only turns a denied harvest into an allowed one; it never revokes harvesting.
        if (event.canHarvest() || !Monk.bare(player) || !toolBlock(event.getTargetBlock())) return;
        Monk.digTier(CharacterService.compiled(player))
                .filter(tier -> TierSortingRegistry.isCorrectTierForDrops(tier, event.getTargetBlock()))
                .ifPresent(tier -> event.setCanHarvest(true));
    }
}
