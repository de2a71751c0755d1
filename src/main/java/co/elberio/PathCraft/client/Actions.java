/*
 * Wraps a character action and its data in a packet and sends it to the server; omitting the data
 * sends an empty tag instead.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.network.CharacterActionPacket;
import co.elberio.PathCraft.network.PathCraftNetwork;

import net.minecraft.nbt.CompoundTag;

/** Sends character action requests from the client to the server. */
final class Actions {

    private Actions() {}

    static void send(CharacterActions.Action action, CompoundTag data) {
        PathCraftNetwork.sendAction(new CharacterActionPacket(action, data));
    }

    /**
     * Callers without payload still send a tag.
     */
    static void send(CharacterActions.Action action) {
        send(action, new CompoundTag());
    }
}
