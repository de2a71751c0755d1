// Stand-in for WTHIT 8 API: IEntityAccessor, the entity looked at.
package mcp.mobius.waila.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Only the player and entity here; WTHIT's accessor also gives the world and hit result.
 */
public interface IEntityAccessor {
    Player getPlayer();

    <T extends Entity> T getEntity();
}
