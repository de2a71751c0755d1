// Stand-in for Minecraft 1.20.1: EnumProperty, declared as the mod calls it.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T> & net.minecraft.util.StringRepresentable> extends Property<T> {
}
