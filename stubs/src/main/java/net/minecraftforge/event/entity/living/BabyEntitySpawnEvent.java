// Stand-in for Minecraft Forge 47 (1.20.1): BabyEntitySpawnEvent, two parents breed a child.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

@net.minecraftforge.eventbus.api.Cancelable
public class BabyEntitySpawnEvent extends net.minecraftforge.eventbus.api.Event {
    private final Mob parentA;
    private final Mob parentB;
    private final Player causedByPlayer;
    /**
     * This is final with no setter here, unlike Forge, where setChild lets a listener swap the
     * child.
     */
    private final AgeableMob child;

    public BabyEntitySpawnEvent(Mob parentA, Mob parentB, Player causedByPlayer, AgeableMob proposedChild) {
        this.parentA = parentA;
        this.parentB = parentB;
        this.causedByPlayer = causedByPlayer;
        this.child = proposedChild;
    }

    public Mob getParentA() { return parentA; }
    public Mob getParentB() { return parentB; }
    public Player getCausedByPlayer() { return causedByPlayer; }
    public AgeableMob getChild() { return child; }
}
