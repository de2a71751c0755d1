// Stand-in for Jade 11 API: IWailaPlugin, what a mod hands to Jade.
package snownee.jade.api;

/**
 * Jade's IWailaPlugin also has a default register for common registration, which is absent here.
 */
public interface IWailaPlugin {
    default void registerClient(IWailaClientRegistration registration) {
    }
}
