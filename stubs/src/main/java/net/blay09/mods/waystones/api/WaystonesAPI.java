// Stand-in for the Waystones mod API: WaystonesAPI, declared as the mod calls it.
package net.blay09.mods.waystones.api;

public class WaystonesAPI {
}
