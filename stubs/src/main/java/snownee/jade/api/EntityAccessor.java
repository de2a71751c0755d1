// Stand-in for the Jade mod API: EntityAccessor, declared as the mod calls it.
package snownee.jade.api;

public interface EntityAccessor extends Accessor<net.minecraft.world.phys.EntityHitResult> {
}
