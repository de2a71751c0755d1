// Stand-in for the WTHIT mod API: ITooltip, declared as the mod calls it.
package mcp.mobius.waila.api;

public interface ITooltip {
}
