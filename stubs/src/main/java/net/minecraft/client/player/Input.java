// Stand-in for Minecraft 1.20.1: Input, the local player's movement keys for this tick.
package net.minecraft.client.player;

public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean f_108572_;
}
