// Stand-in for Minecraft Forge 47 (1.20.1): RenderHandEvent, before the first-person hand is drawn.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;

/**
 * Lacks all Forge's getters.
 */
@Cancelable
public class RenderHandEvent extends net.minecraftforge.eventbus.api.Event {
}
