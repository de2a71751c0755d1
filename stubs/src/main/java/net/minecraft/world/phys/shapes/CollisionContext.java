// Stand-in for Minecraft 1.20.1: CollisionContext, who a shape is asked for.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext m_82749_() { return EntityCollisionContext.EMPTY; }
    static CollisionContext empty() { return m_82749_(); }
    static CollisionContext m_82750_(Entity entity) { return new EntityCollisionContext(entity); }
    static CollisionContext of(Entity entity) { return m_82750_(entity); }
}
