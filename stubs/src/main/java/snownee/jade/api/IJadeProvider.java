// Stand-in for Jade 11 API: IJadeProvider, a provider's id.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

/**
 * Only the id; Jade's IJadeProvider also has getDefaultPriority.
 */
public interface IJadeProvider {
    ResourceLocation getUid();
}
