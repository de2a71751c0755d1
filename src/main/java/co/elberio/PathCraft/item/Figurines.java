package co.elberio.PathCraft.item;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.companion.Companions;
import co.elberio.PathCraft.companion.Summons;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

/**
 * Figurines of wondrous power.
 *
 * <p>Using one calls its beast or sends it away. The time the figurine is ready again is stored
 * on the stack.
 */
public final class Figurines {

    /** How long a called beast stays. */
    public static final long STAY_TICKS = 24_000L;
    /** The rest after the stay before the figurine can be used again. */
    public static final long REST_TICKS = 24_000L;

    private static final String READY_AT = "ReadyAt";

    /** Whether {@code kind} is one of the figurines, and so stores its own clock. */
    public static boolean is(WondrousTool.Kind kind) {
        return kind == WondrousTool.Kind.ONYX_DOG
            || kind == WondrousTool.Kind.OBSIDIAN_STEED
            || kind == WondrousTool.Kind.GOLDEN_LION;
    }

    /** Ticks until usable; zero when ready. */
    public static long waitTicks(ItemStack stack, long now) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag reads as ready.
        return tag == null ? 0 : Math.max(0, tag.m_128454_(READY_AT) - now);
    }

    /** Calls the beast, or sends it away. */
    public static void use(ServerPlayer player, ItemStack stack, String kindId) {
        long now = player.m_9236_().m_46467_();

        // Already out: send it away.
        List<Mob> out = Companions.of(player).stream()
            .filter(m -> Companions.data(m).map(d -> d.kind().equals(kindId)).orElse(false))
            .toList();
        if (!out.isEmpty()) {
            out.forEach(Companions::dismiss);
            // Sent away early: ready no later than one stay from now.
            CompoundTag tag = stack.m_41784_();
            // Never pushes readiness later. Called at tick 1000, ReadyAt is 49000. Dismissed at
            // tick 5000, it becomes min(49000, 29000) = 29000.
            tag.m_128356_(READY_AT, Math.min(tag.m_128454_(READY_AT), now + STAY_TICKS));
            return;
        }

        // Still resting.
        long wait = waitTicks(stack, now);
        if (wait > 0) {
            player.m_5661_(Component.m_237110_(
                "pathcraft.wondrous.figurine.stone", (wait + 1200 - 1) / 1200), true);
            return;
        }

        // At least 1, even when the effective level is 0 or negative.
        int level = Math.max(1, CharacterEvents.of(player).effectiveLevel());
        // The clock is set only on a successful spawn. A failed call leaves the figurine ready to
        // try again.
        if (Summons.spawn(player, kindId, level, now + STAY_TICKS, Summons.aim(player, 6.0)).isPresent()) {
            // Ready again after the stay and the rest.
            stack.m_41784_().m_128356_(READY_AT, now + STAY_TICKS + REST_TICKS);
        } else {
            player.m_5661_(
                Component.m_237115_("pathcraft.wondrous.figurine.no_room"), true);
        }
    }

    private Figurines() {}
}
