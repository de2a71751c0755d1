// Stand-in for the WTHIT mod API: IClientRegistrar, declared as the mod calls it.
package mcp.mobius.waila.api;

public interface IClientRegistrar {
}
