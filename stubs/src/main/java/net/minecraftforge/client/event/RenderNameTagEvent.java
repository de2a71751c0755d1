// Stand-in for Minecraft Forge 47 (1.20.1): RenderNameTagEvent, an entity's name tag about to be drawn.
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

@net.minecraftforge.eventbus.api.HasResult
public class RenderNameTagEvent extends net.minecraftforge.event.entity.EntityEvent {
    private Component content;

    /**
     * Unlike Forge's event, this holds no renderer, pose stack or light.
     */
    public RenderNameTagEvent(Entity entity, Component content) {
        super(entity);
        this.content = content;
    }

    public Component getContent() {
        return content;
    }

    public void setContent(Component content) {
        this.content = content;
    }
}
