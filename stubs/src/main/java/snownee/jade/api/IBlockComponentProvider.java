// Stand-in for the Jade mod API: IBlockComponentProvider, declared as the mod calls it.
package snownee.jade.api;

public interface IBlockComponentProvider {
}
