// Stand-in for Jade 11 API: Accessor, what the player is looking at.
package snownee.jade.api;

import net.minecraft.world.entity.player.Player;

/**
 * Only getPlayer; Jade's Accessor also gives the level, hit result and server data.
 */
public interface Accessor<T> {
    Player getPlayer();
}
