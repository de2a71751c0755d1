// Stand-in for the Jade mod API: Accessor, declared as the mod calls it.
package snownee.jade.api;

public interface Accessor<T> {
}
