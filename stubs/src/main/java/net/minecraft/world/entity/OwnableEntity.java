// Stand-in for Minecraft 1.20.1: OwnableEntity, something with an owner (tamed animals, horses).
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID m_21805_();
}
