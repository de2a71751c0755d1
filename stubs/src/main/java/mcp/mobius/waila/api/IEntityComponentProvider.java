// Stand-in for WTHIT 8 API: IEntityComponentProvider, adds lines to an entity's tooltip.
package mcp.mobius.waila.api;

/**
 * Only appendBody here; WTHIT's provider also has appendHead and appendTail.
 */
public interface IEntityComponentProvider {
    default void appendBody(ITooltip tooltip, IEntityAccessor accessor, IPluginConfig config) {
    }
}
