// Stand-in for Minecraft 1.20.1: BooleanProperty, declared as the mod calls it.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
}
