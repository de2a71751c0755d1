// Stand-in for WTHIT 8 API: IPluginConfig, the player's on/off switches.
package mcp.mobius.waila.api;

/**
 * Empty here; WTHIT's config reads option values, such as getBoolean.
 */
public interface IPluginConfig {
}
