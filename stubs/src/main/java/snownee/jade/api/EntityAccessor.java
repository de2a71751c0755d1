// Stand-in for Jade 11 API: EntityAccessor, the entity looked at.
package snownee.jade.api;

import net.minecraft.world.entity.Entity;

public interface EntityAccessor extends Accessor<net.minecraft.world.phys.EntityHitResult> {
    Entity getEntity();
}
