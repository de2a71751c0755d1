// Stand-in for Minecraft 1.20.1: EndDragonFight, what the end remembers of its dragon.
package net.minecraft.world.level.dimension.end;

public class EndDragonFight {
    private boolean previouslyKilled;

    public boolean m_64099_() { return previouslyKilled; }
    public void setPreviouslyKilled(boolean killed) { previouslyKilled = killed; }
}
