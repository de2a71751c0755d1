/*
 * Lets a sneaking server player lay a snare rune on the top face of a block by right-clicking it
 * with the checked item. onUse filters the click and passes the stack in the clicking hand to rig,
 * which checks the feature, level, stack size and target block. Only then does rig consume the
 * items and lay the rune through Runes. Any result other than NONE cancels the vanilla interaction
 * and reports success.
 */
package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.spell.Runes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rig Traps: sneak and right-click the top of a block with string to lay a snare there.
 * The trap is a {@link Runes} rune of kind {@code "snare"}, owned by the rigger.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class RigTraps {

    /** String consumed to rig a snare. */
    public static final int STRING = 2;

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || !sp.m_6144_()) {
            return;
        }
        if (event.getFace() != Direction.UP || !sp.m_21120_(event.getHand()).m_150930_(Items.f_42401_)) {
            return;
        }
        // Uses the stack from the hand that fired the event, so the stack that passed the item
        // check is also the one counted and shrunk.
        Result outcome = rig(sp, event.getPos(),
                event.getHand() == InteractionHand.MAIN_HAND
                        ? sp.m_21205_() : sp.m_21206_());
        if (outcome != Result.NONE) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /** Outcome of a rig attempt; NONE leaves the click to vanilla block interaction. */
    public enum Result { NONE, RIGGED, NO_STRING }

    public static Result rig(ServerPlayer sp, BlockPos pos,
            ItemStack heldStack) {
        CompiledCharacter c = CharacterService.compiled(sp);
        if (c.featuresOfType("pathcraft:rig_traps").findAny().isEmpty()) {
            return Result.NONE;
        }
        if (!(sp.m_9236_() instanceof ServerLevel level)) {
            return Result.NONE;
        }
        // The stack count is checked before the block, so a short stack gives NO_STRING and
        // cancels the click even where the block check would have returned NONE.
        if (heldStack.m_41613_() < STRING) {
            sp.m_5661_(Component.m_237110_("pathcraft.rig.no_string", STRING), true);
            return Result.NO_STRING;
        }
        if (level.m_8055_(pos).m_60795_()) {
            return Result.NONE;
        }
        // Example: 5 ranks gives base 4 + 1.25 = 5.25 before the config scale, and DC 10 + 2
        // (integer division) + the DEX modifier.
        int ranks = c.skillRanks("pathcraft:disable_device");
        double base = 4.0 + ranks * 0.25;
        double damage = base * PathCraftConfig.DAMAGE_SCALE.get();
        int dc = 10 + ranks / 2 + Abilities.modifier(
                CharacterRules.abilityScore(c, Ability.DEX));
        // Items are taken only after every check has passed, so a NONE or NO_STRING result
        // consumes nothing.
        heldStack.m_41774_(STRING);
        // The rune is keyed by the dimension id and owned by the rigger's UUID. It expires 24000
        // game ticks after it is laid.
        Runes.lay(level, new Runes.Rune(level.m_46472_().m_135782_().toString(), pos.m_7949_(),
                sp.m_20148_(), damage, dc, 0.6, level.m_46467_() + 24_000L, "snare"), sp);
        return Result.RIGGED;
    }

    private RigTraps() {
    }
}
