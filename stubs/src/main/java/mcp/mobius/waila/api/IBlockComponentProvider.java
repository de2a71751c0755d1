// Stand-in for WTHIT 8 API: IBlockComponentProvider, adds lines to a block's tooltip.
package mcp.mobius.waila.api;

/**
 * Only appendBody here; WTHIT's provider also has appendHead and appendTail.
 */
public interface IBlockComponentProvider {
    default void appendBody(ITooltip tooltip, IBlockAccessor accessor, IPluginConfig config) {
    }
}
