// Stand-in for the Jade mod API: ITooltip, declared as the mod calls it.
package snownee.jade.api;

public interface ITooltip {
}
