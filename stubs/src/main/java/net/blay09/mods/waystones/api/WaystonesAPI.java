// Stand-in for the Waystones 14 API: WaystonesAPI, the waystones each player has activated (only while Waystones is loaded).
package net.blay09.mods.waystones.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

public class WaystonesAPI {
    private static final Map<UUID, List<IWaystone>> ACTIVATED = new HashMap<>();

    public static List<IWaystone> getActivatedWaystones(Player player) {
        if (!ModList.get().isLoaded("waystones")) return List.of();
        return List.copyOf(ACTIVATED.getOrDefault(player.m_20148_(), List.of()));
    }

    /** What walking up to a waystone does: the player has it from now on. */
    public static void activateWaystone(Player player, IWaystone waystone) {
        List<IWaystone> list = ACTIVATED.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>());
        if (!list.contains(waystone)) list.add(waystone);
    }
}
