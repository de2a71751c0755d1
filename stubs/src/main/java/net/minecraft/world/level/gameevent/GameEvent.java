// Stand-in for Minecraft 1.20.1: GameEvent, a vibration-making event (steps, blocks opening, ...).
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static final GameEvent f_157776_ = new GameEvent("prime_fuse", 16);
    public static final GameEvent f_157785_ = new GameEvent("step", 16);
    public static final GameEvent f_157793_ = new GameEvent("block_close", 16);
    public static final GameEvent f_157796_ = new GameEvent("block_open", 16);
    public static final GameEvent f_157806_ = new GameEvent("eat", 16);
    public static final GameEvent f_223709_ = new GameEvent("entity_action", 16);
    private final String name;
    private final int range;

    public GameEvent(String name, int range) { this.name = name; this.range = range; }

    @Override public String toString() { return "Game Event{ " + name + " , " + range + "}"; }
}
