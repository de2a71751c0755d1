// Stand-in for Minecraft Forge 47 (1.20.1): ITeleporter, decides where an entity changing dimension arrives.
package net.minecraftforge.common.util;

import java.util.function.Function;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;

public interface ITeleporter {
    /** Places the entity in the destination; by default the game repositions it from the portal info. */
    default Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
        return repositionEntity.apply(true);
    }

    /** Where (and facing how) the entity arrives; by default the game's own portal search. */
    default PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
        // The game's portal search is always used here; Forge uses it only for the vanilla
        // teleporter, and any other keeps the entity's position and rotation.
        return defaultPortalInfo.apply(destWorld);
    }
}
