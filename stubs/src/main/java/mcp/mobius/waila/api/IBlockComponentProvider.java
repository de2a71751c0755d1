// Stand-in for the WTHIT mod API: IBlockComponentProvider, declared as the mod calls it.
package mcp.mobius.waila.api;

public interface IBlockComponentProvider {
}
