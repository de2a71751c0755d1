// Stand-in for WTHIT 8 API: IWailaClientPlugin, a plugin's client entry point (named in waila_plugins.json).
package mcp.mobius.waila.api;

public interface IWailaClientPlugin {
    void register(IClientRegistrar registrar);
}
