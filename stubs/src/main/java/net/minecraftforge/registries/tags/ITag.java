// Stand-in for Minecraft Forge 47 (1.20.1): ITag, the values bound to one tag.
package net.minecraftforge.registries.tags;

/**
 * Only contains and stream; Forge's ITag has more.
 */
public interface ITag<V> extends Iterable<V> {
    boolean contains(V value);

    java.util.stream.Stream<V> stream();
}
