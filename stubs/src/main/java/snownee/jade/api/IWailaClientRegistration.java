// Stand-in for the Jade mod API: IWailaClientRegistration, declared as the mod calls it.
package snownee.jade.api;

public interface IWailaClientRegistration {
}
