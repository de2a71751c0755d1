// Stand-in for Jade 11 API: IWailaClientRegistration, where plugins add tooltip providers.
package snownee.jade.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> entityClass);

    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
}
