package co.elberio.PathCraft.item;

import co.elberio.PathCraft.character.ArmorService;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.MaterialWords;
import co.elberio.PathCraft.rules.ArmorWeights;
import co.elberio.PathCraft.rules.Quality;
import co.elberio.PathCraft.rules.SkillChecks;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TieredItem;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Craft (smithing): turns the main-hand item into a masterwork one, or masterwork medium and
 * heavy armour into lightweight (mithral) armour, using repair material from the off hand.
 * The work runs as a timed job at the table.
 */
public final class Smithing {

	public static final String SKILL = "pathcraft:craft_smithing";


	public static double bonus(ServerPlayer player) {
		return CharacterService.compiled(player).skillBonus(SKILL);
	}


	/** Whether {@code material} repairs {@code item}: the item's own repair check, string for
	 *  bows and crossbows, or the unit named for the item in the material table. */
	public static boolean isMaterial(ItemStack item, ItemStack material) {
		// An empty off hand never counts as material, whatever the item.
		if (material.m_41619_()) return false;
		Item kind = item.m_41720_();
		// The item's own check comes first. String then covers bows and crossbows, and the table
		// covers the rest.
		return kind.m_6832_(item, material)
				|| ((kind instanceof BowItem
						|| kind instanceof CrossbowItem)
						&& material.m_150930_(Items.f_42401_))
				|| namedMaterial(item, material);
	}

	/**
	 * Looks up the repair unit named for the item; a unit starting with {@code #} is an item
	 * tag, otherwise an item id. Tiered items, armour and shields are left to their own checks.
	 */
	private static boolean namedMaterial(ItemStack item, ItemStack material) {
		Item kind = item.m_41720_();
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(kind);
		// Tiered items, armour and shields only use their own check. Items Masterwork doesn't fit,
		// or with no registry id, never match here.
		if (id == null || kind instanceof TieredItem
				|| kind instanceof ArmorItem
				|| kind instanceof ShieldItem
				|| !Masterwork.fits(item)) return false;
		// "#minecraft:planks" matches by item tag. A plain unit must equal the material's full id,
		// e.g. "minecraft:leather".
		return MaterialWords.unitOf(id.toString()).map(unit -> unit.startsWith("#")
				? material.m_204117_(TagKey.m_203882_(
						Registries.f_256913_,
						new ResourceLocation(unit.substring(1))))
				: unit.equals(String.valueOf(ForgeRegistries.ITEMS
						.getKey(material.m_41720_())))).orElse(false);
	}

	/** Lightweight working: masterwork medium or heavy armour, not yet lightweight, by a
	 *  character with the lightweight feature. */
	public static boolean mithralWork(ServerPlayer player, ItemStack item) {
		// Only masterwork items qualify, so lightweight working always follows masterwork working.
		if (!Lightweight.fits(item) || !Masterwork.is(item) || Lightweight.is(item)
				|| !lightweight(player)) return false;
		ArmorWeights.Weight base = ArmorService.baseWeightOf(item);
		return base == ArmorWeights.Weight.MEDIUM || base == ArmorWeights.Weight.HEAVY;
	}

	public static boolean lightweight(ServerPlayer player) {
		return CharacterService.compiled(player)
				.featuresOfType("pathcraft:lightweight").findAny().isPresent();
	}

	/** DC 25 for lightweight working, 20 for masterwork. */
	public static int dc(ServerPlayer player, ItemStack item) {
		// begin shows this as 15 or 10 (DC minus 10) in the unskilled message.
		return mithralWork(player, item) ? Quality.LIGHTWEIGHT_DC : Quality.MASTERWORK_DC;
	}

	public enum Refusal {
		NOT_FITTING("pathcraft.smithing.not_fitting"),
		ALREADY("pathcraft.smithing.already"),
		DAMAGED("pathcraft.smithing.damaged"),
		NO_MATERIAL("pathcraft.smithing.no_material"),
		NO_MITHRAL_MATERIAL("pathcraft.smithing.lightweight_no_material"),
		UNSKILLED("pathcraft.smithing.unskilled");

		private final String key;

		Refusal(String key) {
			this.key = key;
		}

		public String key() {
			return key;
		}
	}


	/**
	 * Refusal ends in the skill check, so begin, the job's keep-going test and finish each run
	 * that check again.
	 */
	public static Optional<Refusal> refusal(ServerPlayer player) {
		ItemStack item = player.m_21120_(InteractionHand.MAIN_HAND);
		if (!Masterwork.fits(item)) return Optional.of(Refusal.NOT_FITTING);
		// Lightweight working is tested before ALREADY, because its items are masterwork already.
		if (mithralWork(player, item)) {
			if (item.m_41768_()) return Optional.of(Refusal.DAMAGED);
			ItemStack material = player.m_21120_(InteractionHand.OFF_HAND);
			// Lightweight working needs MITHRAL_UNITS (2) of material in the off hand, not one.
			if (!isMaterial(item, material) || material.m_41613_() < MITHRAL_UNITS)
				return Optional.of(Refusal.NO_MITHRAL_MATERIAL);
			return SkillChecks.check(bonus(player), dc(player, item), false, true).succeeds()
					? Optional.empty() : Optional.of(Refusal.UNSKILLED);
		}
		if (Masterwork.is(item)) return Optional.of(Refusal.ALREADY);
		if (item.m_41768_()) return Optional.of(Refusal.DAMAGED);
		if (!isMaterial(item, player.m_21120_(InteractionHand.OFF_HAND))) {
			return Optional.of(Refusal.NO_MATERIAL);
		}
		return SkillChecks.check(bonus(player), Quality.MASTERWORK_DC, false, true).succeeds()
				? Optional.empty() : Optional.of(Refusal.UNSKILLED);
	}

	/** Starts the smithing job at {@code table}, or tells the player why it can't. Returns
	 *  false when refused; repeating the running job at the same table keeps it. */
	public static boolean begin(ServerPlayer player, BlockPos table) {
		Optional<Refusal> no = refusal(player);
		if (no.isPresent()) {
			// An unskilled refusal shows the needed number and the player's bonus.
			Component message = no.get() == Refusal.UNSKILLED
					? Component.m_237110_(no.get().key(),
							dc(player, player.m_21120_(InteractionHand.MAIN_HAND)) - 10,
							(int) Math.floor(bonus(player)))
					: Component.m_237115_(no.get().key());
			player.m_5661_(message, true);
			return false;
		}
		Item made = player.m_21120_(InteractionHand.MAIN_HAND).m_41720_();
		// The job lasts 200 on the level's clock, ending at now + 200.
		long total = Math.round(200.0);
		long now = player.m_9236_().m_46467_();
		String label = mithralWork(player, player.m_21120_(InteractionHand.MAIN_HAND))
				? "pathcraft.smithing.lightweight_working" : "pathcraft.smithing.working";
		Works.Job running = Works.current(player);
		// The same job at the same table keeps running instead of restarting its clock.
		if (running != null && running.label().equals(label) && running.at().equals(table))
			return true;
		// The job keeps going only while the same item is held and nothing refuses it.
		Works.begin(player, new Works.Job(
				label, table, now + total, total,
				p -> p.m_21120_(InteractionHand.MAIN_HAND).m_41720_() == made
						&& refusal(p).isEmpty(), Smithing::finish));
		return true;
	}

	/** Finishes a job: spends the material and marks the item. */
	static void finish(ServerPlayer player) {
		ItemStack item = player.m_21120_(InteractionHand.MAIN_HAND);
		ItemStack material = player.m_21120_(InteractionHand.OFF_HAND);
		// Re-checked at finish, since the hands may have changed after the job's last test.
		if (refusal(player).isPresent()) return;

		if (mithralWork(player, item)) {
			// Takes both units in one call; refusal has already ensured at least MITHRAL_UNITS are
			// held.
			material.m_41774_(MITHRAL_UNITS);
			Lightweight.mark(item);
			player.m_9236_().m_5594_(null, player.m_20183_(),
					SoundEvents.f_11671_, SoundSource.BLOCKS, 0.6F, 1.4F);
			player.m_5661_(Component.m_237110_(
					"pathcraft.smithing.lightweight_done", item.m_41786_()), true);
			return;
		}

		material.m_41774_(1);
		Masterwork.mark(item);
		player.m_9236_().m_5594_(null, player.m_20183_(),
				SoundEvents.f_11671_, SoundSource.BLOCKS, 0.6F, 1.4F);
		player.m_5661_(Component.m_237110_(
				"pathcraft.smithing.done", item.m_41786_()), true);
	}

	public static final int MITHRAL_UNITS = 2; // material units spent on lightweight working

	private Smithing() {}
}
