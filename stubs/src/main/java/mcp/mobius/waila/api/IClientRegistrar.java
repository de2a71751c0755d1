// Stand-in for WTHIT 8 API: IClientRegistrar, where client plugins add tooltip bodies.
package mcp.mobius.waila.api;

/**
 * Only body registration here, with no priority; WTHIT's registrar also registers heads, tails,
 * overrides and config options.
 */
public interface IClientRegistrar {
    <T> void body(IEntityComponentProvider provider, Class<T> clazz);

    <T> void body(IBlockComponentProvider provider, Class<T> clazz);
}
