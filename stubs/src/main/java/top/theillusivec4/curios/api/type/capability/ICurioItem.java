// Stand-in for the Curios API 5 (1.20.1): ICurioItem, an item that can be worn in a curio slot.
package top.theillusivec4.curios.api.type.capability;

/**
 * Unlike Curios, this stub declares none of the worn-item hook methods.
 */
public interface ICurioItem {
}
