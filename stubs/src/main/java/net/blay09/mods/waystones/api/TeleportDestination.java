// Stand-in for the Waystones 14 API: TeleportDestination, where a teleport lands.
package net.blay09.mods.waystones.api;

import net.minecraft.world.phys.Vec3;

public class TeleportDestination {
    private final Vec3 location;

    public TeleportDestination(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }
}
