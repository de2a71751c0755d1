// Stand-in for Minecraft 1.20.1: Options, the client's settings.
package net.minecraft.client;

public class Options {
    /** hideGui (F1) */
    public boolean f_92062_;
}
