// Stand-in for Minecraft 1.20.1: PortalInfo, declared as the mod calls it.
package net.minecraft.world.level.portal;

public class PortalInfo {
}
