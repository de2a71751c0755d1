// Stand-in for Minecraft Forge 47 (1.20.1): ItemFishedEvent, a fishing hook reels in its catch (cancel to catch nothing).
package net.minecraftforge.event.entity.player;

import java.util.List;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

@net.minecraftforge.eventbus.api.Cancelable
public class ItemFishedEvent extends PlayerEvent {
    private final List<ItemStack> stacks;
    private final FishingHook hook;

    /**
     * rodDamage is dropped here, unlike Forge, which exposes it and lets listeners change the rod
     * damage.
     */
    public ItemFishedEvent(List<ItemStack> stacks, int rodDamage, FishingHook hook, Player angler) {
        super(angler);
        this.stacks = stacks;
        this.hook = hook;
    }

    public List<ItemStack> getDrops() { return stacks; }
    public FishingHook getHookEntity() { return hook; }
}
