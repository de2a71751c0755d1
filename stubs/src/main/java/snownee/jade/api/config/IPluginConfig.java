// Stand-in for Jade 11 API: IPluginConfig, the player's on/off switches for each provider.
package snownee.jade.api.config;

/**
 * Empty here; Jade's IPluginConfig answers whether each option is enabled.
 */
public interface IPluginConfig {
}
