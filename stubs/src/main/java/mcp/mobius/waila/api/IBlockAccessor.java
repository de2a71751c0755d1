// Stand-in for the WTHIT mod API: IBlockAccessor, declared as the mod calls it.
package mcp.mobius.waila.api;

public interface IBlockAccessor {
}
