package co.elberio.PathCraft.item;

import co.elberio.PathCraft.rules.Quality;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Masterwork tool quality. A masterwork tool mines 5% faster, and part of the durability it
 * loses between two of its holder's ticks is given back, as decided by {@link Quality#spared}.
 * Only the main-hand tool is tracked.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class QualityEvents {

	/**
	 * Clears every tracked tool. Each player's next tick then only records its tool and refunds
	 * nothing.
	 */
	public static void forget() {
		HELD.clear();
	}


	/**
	 * Per player UUID: the slot, item and damage seen at the end of the last tick. A refund needs
	 * all three to carry over.
	 */
	private record Held(int slot, Item item, int damage) {}
	private static final Map<UUID, Held> HELD = new HashMap<>();

	@SubscribeEvent
	public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
		ItemStack tool = event.getEntity().m_21205_();
		if (Masterwork.isTool(tool) && Masterwork.is(tool)) {
			// Scales whatever speed earlier handlers left, e.g. 4.0 becomes 4.2.
			event.setNewSpeed((float) (event.getNewSpeed() * Quality.DIG_SPEED));
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Only END-phase ticks of a ServerPlayer are handled, so each tick's wear is compared
		// exactly once.
		if (event.phase == TickEvent.Phase.END
				&& event.player instanceof ServerPlayer player
				&& !player.m_9236_().f_46443_) {
			wear(player);
		}
	}

	static void wear(ServerPlayer player) {
		ItemStack tool = player.m_21205_();
		if (tool.m_41619_() || !tool.m_41763_() || !Masterwork.isTool(tool)
				|| !Masterwork.is(tool)) {
			// Any other hand contents drop the entry. Switching back later starts fresh, with no
			// refund for wear taken meanwhile.
			HELD.remove(player.m_20148_());
			return;
		}
		int slot = player.m_150109_().f_35977_;
		Held before = HELD.get(player.m_20148_());
		int damage = tool.m_41773_();
		// A changed slot or item, or damage that didn't grow (including a repair), only
		// re-records.
		if (before != null && before.slot() == slot
				&& before.item() == tool.m_41720_() && damage > before.damage()) {
			// The same tool stayed in hand and lost durability since the last tick: refund part of it.
			int spared = Quality.spared(damage - before.damage(),
					() -> player.m_217043_().m_188500_());
			if (spared > 0) {
				damage -= spared;
				tool.m_41721_(damage);
			}
		}
		// Stores the damage after the refund, so the refunded part isn't counted as wear again
		// next tick.
		HELD.put(player.m_20148_(), new Held(slot, tool.m_41720_(), damage));
	}

	private QualityEvents() {}
}
