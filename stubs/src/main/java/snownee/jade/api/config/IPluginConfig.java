// Stand-in for the Jade mod API: IPluginConfig, declared as the mod calls it.
package snownee.jade.api.config;

public interface IPluginConfig {
}
