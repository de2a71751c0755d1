// Stand-in for the WTHIT mod API: IEntityComponentProvider, declared as the mod calls it.
package mcp.mobius.waila.api;

public interface IEntityComponentProvider {
}
