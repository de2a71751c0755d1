// Stand-in for the Jade mod API: IEntityComponentProvider, declared as the mod calls it.
package snownee.jade.api;

public interface IEntityComponentProvider {
}
