// Stand-in for the Waystones mod API: IWaystone, declared as the mod calls it.
package net.blay09.mods.waystones.api;

public interface IWaystone {
}
