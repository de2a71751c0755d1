// Stand-in for the Curios mod API: ICurioItem, declared as the mod calls it.
package top.theillusivec4.curios.api.type.capability;

public interface ICurioItem {
}
