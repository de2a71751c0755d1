// Stand-in for the Waystones 14 API: IWaystone, a placed waystone.
package net.blay09.mods.waystones.api;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public interface IWaystone {
    ResourceKey<Level> getDimension();

    boolean isValid();

    boolean isValidInLevel(ServerLevel level);

    TeleportDestination resolveDestination(ServerLevel level);

    boolean hasName();

    String getName();
}
