// Stand-in for the Jade mod API: IWailaPlugin, declared as the mod calls it.
package snownee.jade.api;

public interface IWailaPlugin {
}
