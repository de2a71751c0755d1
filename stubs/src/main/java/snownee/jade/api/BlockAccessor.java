// Stand-in for the Jade mod API: BlockAccessor, declared as the mod calls it.
package snownee.jade.api;

public interface BlockAccessor extends Accessor<net.minecraft.world.phys.BlockHitResult> {
}
