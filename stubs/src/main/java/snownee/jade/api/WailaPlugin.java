// Stand-in for the Jade mod API: WailaPlugin, declared as the mod calls it.
package snownee.jade.api;

public @interface WailaPlugin {
}
