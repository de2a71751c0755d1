// Stand-in for Minecraft 1.20.1: AngerManagement, a warden's anger toward each suspect.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class AngerManagement {
    private final Map<Entity, Integer> anger = new HashMap<>();

    /** increaseAnger: adds (or with a negative amount removes) anger, kept within 0..150. */
    public int m_219268_(Entity e, int amount) {
        int v = Math.max(0, Math.min(150, anger.getOrDefault(e, 0) + amount));
        if (v == 0) anger.remove(e); else anger.put(e, v);
        return v;
    }

    /** getActiveAnger */
    public int m_219286_(Entity e) { return anger.getOrDefault(e, 0); }
}
