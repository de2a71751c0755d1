// Stand-in for Minecraft 1.20.1: BlockEntityType, declared as the mod calls it.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
    public interface BlockEntitySupplier<T extends BlockEntity> {
    }
    public static final class Builder<T extends BlockEntity> {
    }
}
