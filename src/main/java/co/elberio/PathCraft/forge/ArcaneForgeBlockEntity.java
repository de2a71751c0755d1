/*
 * Holds the forge's four slots and its current job, and runs the job to completion. start()
 * validates an option through ForgeLogic, spends the inputs and either records it at once or sets
 * a tick countdown; serverTick() calls advance() until the countdown hits zero, then finish()
 * applies the job and resets. The countdown is shared with the open menu through data, and job,
 * countdown and slots are saved with the block.
 */
package co.elberio.PathCraft.forge;

import co.elberio.PathCraft.PathCraft;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.item.SlotNbt;
import co.elberio.PathCraft.spell.CastService;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Four slots and a timer.
 *
 * <p>
 * Slot 0: the item being worked on. 1: the source book. 2: lapis. 3: the
 * reagent for the chosen tier.
 */
public final class ArcaneForgeBlockEntity extends BlockEntity implements MenuProvider {

	public static final int ITEM = 0;
	public static final int SOURCE = 1;
	public static final int LAPIS = 2;
	public static final int REAGENT = 3;

	/**
	 * Slot changes are forwarded to the block entity's own m_6596_, so edits made through the menu
	 * reach it too.
	 */
	private final SimpleContainer container = new SimpleContainer(4) {
		@Override
		public void m_6596_() {
			super.m_6596_();
			ArcaneForgeBlockEntity.this.m_6596_();
		}
	};

	/**
	 * The empty string means idle; working() tests exactly that.
	 */
	private String job = "";
	private int remaining;
	private int total;
	private UUID crafter;

	/**
	 * Index 0 is the remaining ticks and any other index the total, so a menu sees both counters.
	 */
	private final ContainerData data = new ContainerData() {
		@Override
		public int m_6413_(int index) {
			return index == 0 ? remaining : total;
		}

		@Override
		public void m_8050_(int index, int value) {
			if (index == 0) remaining = value; else total = value;
		}

		@Override
		public int m_6499_() {
			return 2;
		}
	};

	public ArcaneForgeBlockEntity(BlockPos pos, BlockState state) {
		super(PathCraftForge.FORGE_ENTITY.get(), pos, state);
	}

	public SimpleContainer container() {
		return container;
	}

	public ContainerData data() {
		return data;
	}

	public boolean working() {
		return !job.isEmpty();
	}

	public String job() {
		return job;
	}

	// -------------------------------------------------------------- work

	/**
	 * Start an option. Refused with a stated reason, consuming nothing when it
	 * refuses.
	 */
	public Optional<ForgeLogic.Refusal> start(ServerPlayer player, String optionId) {
		// A busy forge or an unknown option id also returns empty, so an empty result means
		// started, recorded or ignored; only a refusal carries a reason.
		if (working()) return Optional.empty();
		ItemStack item = container.m_8020_(ITEM);
		ItemStack source = container.m_8020_(SOURCE);
		ItemStack lapis = container.m_8020_(LAPIS);
		ItemStack reagent = container.m_8020_(REAGENT);
		ForgeOption option = ForgeLogic.options(player, item, source).stream()
				.filter(o -> o.id().equals(optionId)).findFirst().orElse(null);
		if (option == null) return Optional.empty();

		// Checked before anything is spent, so a refused start leaves slots, spell slot and player
		// untouched.
		Optional<ForgeLogic.Refusal> refusal = ForgeLogic.refusal(player, item, option, lapis, reagent);
		if (refusal.isPresent()) return refusal;

		// Spend the spell slot first: if none can be spent, nothing is taken.
		if (option.kind() == ForgeOption.Kind.RECHARGE
				&& !CastService.spendUnspentSlotOfLevel(player, option.level())) {
			return Optional.of(ForgeLogic.Refusal.NO_SLOT);
		}

		// Lapis drops by option.lapis(), one reagent only when tier is above 0, and one source
		// only when the option uses it.
		lapis.m_41774_(option.lapis());
		if (option.tier() > 0) reagent.m_41774_(1);
		if (option.usesSource()) source.m_41774_(1);

		if (option.kind() == ForgeOption.Kind.RECORD) {
			// Recorded at once; there is no job to run.
			CharacterEvents.of(player).recordInCodex(option.enchantment(), option.level());
			container.m_6596_();
			return Optional.empty();
		}

		// Taken after RECORD has returned, so recording costs no levels; the f_35937_ ability flag
		// skips the charge.
		if (!player.m_150110_().f_35937_) player.m_6749_(-option.levels());
		job = option.id();
		// Seconds become ticks at 20 a second: a 3-second option gives total and remaining 60.
		total = option.seconds() * 20;
		remaining = total;
		crafter = player.m_20148_();
		container.m_6596_();
		return Optional.empty();
	}

	// -------------------------------------------------------------- ticking

	public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneForgeBlockEntity forge) {
		if (!forge.working() || !(level instanceof ServerLevel server)) return;
		forge.advance(server, 1);
	}

	/** Advances the job by the given number of ticks. */
	public void advance(ServerLevel level, int ticks) {
		if (!working()) return;
		// Clamped at zero, so advancing by 5 with 3 left still finishes instead of going negative.
		remaining = Math.max(0, remaining - ticks);

		// Particles only when the level's m_46467_() is a multiple of 10, not on every call.
		if (level.m_46467_() % 10 == 0) {
			level.m_8767_(ParticleTypes.f_123809_, f_58858_.m_123341_() + 0.5,
					f_58858_.m_123342_() + 1.1, f_58858_.m_123343_() + 0.5,
					6, 0.4, 0.3, 0.4, 0.4);
		}
		if (remaining <= 0) finish(level);
		m_6596_();
	}

	/**
	 * The job ends here whatever happens: the inputs were spent in start(), and when apply() gives
	 * nothing only a warning is logged and the item stays in its slot.
	 */
	private void finish(ServerLevel level) {
		ItemStack item = container.m_8020_(ITEM);
		Optional<ItemStack> made = ForgeLogic.apply(item, job);
		if (made.isPresent() && made.get() != item) {
			// A new item is dropped on top of the forge and the original is used up.
			item.m_41774_(1);
			Containers.m_18992_(level, f_58858_.m_123341_() + 0.5,
					f_58858_.m_123342_() + 1.1, f_58858_.m_123343_() + 0.5, made.get());
		} else if (made.isPresent()) {
			// apply() handed back the same stack, so it is written back into the ITEM slot.
			container.m_6836_(ITEM, made.get());
		} else {
			PathCraft.LOGGER.warn("The Arcane Forge at {} could not do {} to {}", f_58858_, job, item);
		}
		// Cleared after the result is placed, so working() goes false and the next start() is
		// accepted.
		job = "";
		total = 0;
		remaining = 0;
		container.m_6596_();
		level.m_5594_(null, f_58858_, SoundEvents.f_11887_, SoundSource.BLOCKS, 1f, 1.2f);
		level.m_8767_(ParticleTypes.f_123748_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.2,
				f_58858_.m_123343_() + 0.5, 12, 0.4, 0.3, 0.4, 0.0);
	}

	// -------------------------------------------------------------- persistence

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		tag.m_128365_("Items", SlotNbt.write(container));
		tag.m_128359_("Job", job);
		tag.m_128405_("Remaining", remaining);
		tag.m_128405_("Total", total);
		// Written only when set; on load its absence reads back as null.
		if (crafter != null) tag.m_128362_("Crafter", crafter);
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		SlotNbt.read(container, tag.m_128437_("Items", 10));
		job = tag.m_128461_("Job");
		remaining = tag.m_128451_("Remaining");
		total = tag.m_128451_("Total");
		crafter = tag.m_128403_("Crafter") ? tag.m_128342_("Crafter") : null;
	}

	// -------------------------------------------------------------- screen

	@Override
	public Component m_5446_() {
		return Component.m_237115_("container.pathcraft.arcane_forge");
	}

	@Override
	public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
		// Built on this entity's own container and data, so slot edits and countdown updates pass
		// straight between the screen and the forge.
		return new ArcaneForgeMenu(id, inventory, container, data, this);
	}
}
