// Stand-in for the WTHIT mod API: IWailaClientPlugin, declared as the mod calls it.
package mcp.mobius.waila.api;

public interface IWailaClientPlugin {
}
