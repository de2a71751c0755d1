// Stand-in for Minecraft 1.20.1: GoalSelector, a mob's prioritised goals; each tick stops goals that may not
// continue and starts usable ones whose flags are free (a lower priority number wins a flag).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    /** addGoal */
    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    /** removeAllGoals(filter) */
    public void m_262460_(Predicate<Goal> filter) {
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (!filter.test(w.m_26015_())) continue;
            if (w.m_7620_()) w.m_8041_();
            availableGoals.remove(w);
        }
        lockedFlags.values().removeIf(w -> !availableGoals.contains(w));
    }


    /** getAvailableGoals */
    public Set<WrappedGoal> m_148105_() { return availableGoals; }


    /** tick */
    public void m_25373_() {
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (w.m_7620_() && !w.m_8045_()) w.m_8041_();
        }
        lockedFlags.values().removeIf(w -> !w.m_7620_());
        List<WrappedGoal> sorted = new ArrayList<>(availableGoals);
        // Starting in priority order differs from Minecraft, which walks goals in insertion order,
        // so there an earlier-added lower-priority goal can start and then be stopped by a higher
        // one in the same tick.
        sorted.sort((a, b) -> Integer.compare(a.m_26012_(), b.m_26012_()));
        for (WrappedGoal w : sorted) {
            if (w.m_7620_() || !free(w) || !w.m_8036_()) continue;
            for (Goal.Flag f : w.m_7684_()) {
                WrappedGoal held = lockedFlags.get(f);
                if (held != null) held.m_8041_();
                lockedFlags.put(f, w);
            }
            w.m_8056_();
        }
        for (WrappedGoal w : List.copyOf(availableGoals)) if (w.m_7620_()) w.m_8037_();
    }

    private boolean free(WrappedGoal w) {
        for (Goal.Flag f : w.m_7684_()) {
            WrappedGoal held = lockedFlags.get(f);
            if (held != null && held.m_7620_() && (held.m_26012_() <= w.m_26012_() || !held.m_6767_())) return false;
        }
        return true;
    }
}
