// Stand-in for Minecraft 1.20.1: ResourceManager, the server's view of the data packs' files.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** getResource: the top copy of a file ("ns:path/file.json" for data/ns/path/file.json) */
    Optional<Resource> m_213713_(ResourceLocation id);

    /** getResourceStack: every copy of a file, lowest pack first */
    List<Resource> m_213829_(ResourceLocation id);

    /** listResources: the top copy of each file under data/<ns>/<path>/ whose id the filter accepts */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);

    /** listResourceStacks: every copy of each file under data/<ns>/<path>/ */
    Map<ResourceLocation, List<Resource>> m_214160_(String path, Predicate<ResourceLocation> filter);
}
