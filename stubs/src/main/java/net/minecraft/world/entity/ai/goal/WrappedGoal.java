// Stand-in for Minecraft 1.20.1: WrappedGoal, a goal in a selector with its priority and running state.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/**
 * Uses identity equality, so adding one goal twice keeps both; Minecraft's equals compares the
 * wrapped goals, which removes such duplicates.
 */
public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    @Override public boolean m_8036_() { return goal.m_8036_(); }
    @Override public boolean m_8045_() { return goal.m_8045_(); }
    @Override public boolean m_6767_() { return goal.m_6767_(); }
    @Override public void m_8056_() { if (!running) { running = true; goal.m_8056_(); } }
    @Override public void m_8041_() { if (running) { running = false; goal.m_8041_(); } }
    @Override public void m_8037_() { goal.m_8037_(); }
    @Override public void m_7021_(EnumSet<Flag> set) { goal.m_7021_(set); }
    @Override public EnumSet<Flag> m_7684_() { return goal.m_7684_(); }
    /** isRunning */
    public boolean m_7620_() { return running; }
    /** getPriority */
    public int m_26012_() { return priority; }
    /** getGoal */
    public Goal m_26015_() { return goal; }
}
