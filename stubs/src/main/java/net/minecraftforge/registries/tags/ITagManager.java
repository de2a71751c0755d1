// Stand-in for Minecraft Forge 47 (1.20.1): ITagManager, a registry's tags.
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

/**
 * Only getTag; Forge's ITagManager has more.
 */
public interface ITagManager<V> {
    ITag<V> getTag(TagKey<V> key);
}
