// Stand-in for the WTHIT mod API: IPluginConfig, declared as the mod calls it.
package mcp.mobius.waila.api;

public interface IPluginConfig {
}
