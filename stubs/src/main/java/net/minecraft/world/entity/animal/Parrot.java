// Stand-in for Minecraft 1.20.1: Parrot, a tamable animal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Parrot extends net.minecraft.world.entity.TamableAnimal implements FlyingAnimal {
    public Parrot(EntityType<? extends Parrot> type, Level level) { super(type, level); }
}
