// Stand-in for the WTHIT mod API: IEntityAccessor, declared as the mod calls it.
package mcp.mobius.waila.api;

public interface IEntityAccessor {
}
