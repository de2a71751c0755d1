// Stand-in for Minecraft 1.20.1 math: Axis, declared as the mod calls it.
package com.mojang.math;

public interface Axis {
}
