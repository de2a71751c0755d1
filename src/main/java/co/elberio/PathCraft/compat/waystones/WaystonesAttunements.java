/*
 * Lists the waystones a player has activated, taken from the Waystones API, as attunement places.
 * places looks up the player by UUID and hands off to of. of skips waystones whose dimension has
 * no level here or that are not valid in it. Each remaining waystone becomes a place named by its
 * own name or its coordinates, and the list is sorted by name.
 */
package co.elberio.PathCraft.compat.waystones;

import co.elberio.PathCraft.travel.Attunements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.blay09.mods.waystones.api.IWaystone;
import net.blay09.mods.waystones.api.TeleportDestination;
import net.blay09.mods.waystones.api.WaystonesAPI;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The waystone source of {@link Attunements}: the waystones this player has
 * activated, asked of the Waystones API.
 */
public final class WaystonesAttunements implements Attunements.Source
{
    @Override
    public List<Attunements.Place> places(final MinecraftServer server, final UUID player)
    {
        final ServerPlayer sp = server.m_6846_().m_11259_(player);
        // A player who cannot be found has no waystones to ask about, so the answer is an empty
        // list.
        return sp == null ? List.of() : of(sp);
    }

    public static List<Attunements.Place> of(final ServerPlayer player)
    {
        final List<Attunements.Place> places = new ArrayList<>();

        for (final IWaystone waystone : WaystonesAPI.getActivatedWaystones(player))
        {
            final ServerLevel level = player.f_8924_.m_129880_(waystone.getDimension());
            // Skipping here also keeps resolveDestination from being called on a level that is
            // null.
            if (level == null || !waystone.isValid() || !waystone.isValidInLevel(level))
                // No loaded level or no valid waystone there: nothing to list.
                continue;

            final TeleportDestination to = waystone.resolveDestination(level);
            final BlockPos pos = BlockPos.m_274446_(to.getLocation());

            // An unnamed waystone whose destination is at 100, 64, -20 is named "at 100 64 -20".
            // The last field is always false for a waystone place.
            places.add(new Attunements.Place(
                waystone.hasName() ? waystone.getName() : "at " + pos.m_123341_() + " " + pos.m_123342_()
                    + " " + pos.m_123343_(),
                waystone.getDimension().m_135782_().toString(), pos, false));
        }

        // Sorted by name, case-insensitively.
        places.sort(Comparator.comparing(Attunements.Place::name, String.CASE_INSENSITIVE_ORDER));
        // Two names that differ only in case, such as "Home" and "home", compare as equal, so they
        // keep the order the API gave them.
        return places;
    }
}
