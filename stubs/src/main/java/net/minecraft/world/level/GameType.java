// Stand-in for Minecraft 1.20.1: GameType, the game modes and the abilities each gives.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL("survival"), CREATIVE("creative"), ADVENTURE("adventure"), SPECTATOR("spectator");

    private final String name;

    GameType(String name) { this.name = name; }

    /** getName */
    public String m_46405_() { return name; }

    /** updatePlayerAbilities */
    public void m_46398_(Abilities a) {
        a.f_35936_ = this == CREATIVE || this == SPECTATOR;
        a.f_35937_ = this == CREATIVE;
        a.f_35934_ = this == CREATIVE || this == SPECTATOR;
        a.f_35938_ = this == SURVIVAL || this == CREATIVE;
        if (this == SPECTATOR) a.f_35935_ = true; else if (!a.f_35936_) a.f_35935_ = false;
    }
}
