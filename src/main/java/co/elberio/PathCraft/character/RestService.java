package co.elberio.PathCraft.character;

import co.elberio.PathCraft.death.DeathsToll;
import co.elberio.PathCraft.skills.HealerKit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

/**
 * Rest: restores the character's pools, at most once per in-game day at dawn,
 * or on demand as a long rest.
 */
public final class RestService {
    /** ticks in one in-game day (the day/night cycle's length). */
    public static final long DAY_TICKS = 24000L;

    public enum Result { RESTED, ALREADY_RESTED, NO_CHARACTER }

    private RestService() {}

    /**
     * The current in-game day number (0-based), from the OVERWORLD clock, so every
     * dimension shares one calendar. Uses the day time while the daylight cycle runs,
     * otherwise the game time.
     */
    public static long dayNumber(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        // The overworld alone decides, so a player in another dimension shares its day number.
        long time = overworld.m_46469_().m_46207_(GameRules.f_46140_)
                ? overworld.m_46468_()
                : overworld.m_46467_();
        // floorDiv keeps the count 0-based and rounds negative times down: 47999 gives day 1, and
        // -1 gives day -1.
        return Math.floorDiv(time, DAY_TICKS);
    }

    /**
     * One night's dawn was earned. No-op with no character or when already rested
     * this day.
     */
    public static Result dawn(ServerPlayer player) {
        return dawn(player, dayNumber(player.f_8924_));
    }

    /** @param day the in-game day number to rest into. */
    public static Result dawn(ServerPlayer player, long day) {
        PlayerCharacter character = CharacterEvents.of(player);
        if (!character.hasSheet()) {
            return Result.NO_CHARACTER;
        }
        // This is equality, not ordering. A day number that moves backwards still counts as a new
        // day and rests.
        if (character.lastRestDay() == day) {
            return Result.ALREADY_RESTED;
        }
        rest(player, day);
        return Result.RESTED;
    }

    /** One long rest was taken, whether or not the player already rested today. */
    public static Result longRest(ServerPlayer player) {
        if (!CharacterEvents.of(player).hasSheet()) {
            return Result.NO_CHARACTER;
        }
        // stamping the true day keeps a dawn later this same day from
        // spending a second rest on top
        rest(player, dayNumber(player.f_8924_));
        return Result.RESTED;
    }

    private static void rest(ServerPlayer player, long day) {
        PlayerCharacter character = CharacterEvents.of(player);
        // speak only when something actually needed renewing
        boolean spent = character.needsRest();
        // needsRest must be read before restorePools; afterwards it would always report nothing
        // spent.
        character.restorePools();
        character.setLastRestDay(day);
        // Every rest, dawn or long, removes one death-toll entry and runs the healer-kit step,
        // even when no pool needed renewing.
        DeathsToll.removeOne(player);
        HealerKit.afterRest(player);
        if (spent) {
            player.m_5661_(Component.m_237115_("pathcraft.rest.done"), true);
        }
    }
}
