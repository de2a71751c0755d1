// Stand-in for the Waystones 14 API: a plain waystone: a name (may be empty) at a position in a dimension.
package net.blay09.mods.waystones.api;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Waystone implements IWaystone {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;
    private final String name;
    private boolean valid = true;

    public Waystone(ResourceKey<Level> dimension, BlockPos pos, String name) {
        this.dimension = dimension;
        this.pos = pos;
        this.name = name;
    }

    /** A broken waystone stays in the lists but is no longer valid. */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean isValidInLevel(ServerLevel level) {
        return valid && level.m_46472_().equals(dimension);
    }

    /** Standing on top of the stone. */
    @Override
    public TeleportDestination resolveDestination(ServerLevel level) {
        return new TeleportDestination(
                new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5));
    }

    @Override
    public boolean hasName() {
        return name != null && !name.isEmpty();
    }

    @Override
    public String getName() {
        return name == null ? "" : name;
    }
}
