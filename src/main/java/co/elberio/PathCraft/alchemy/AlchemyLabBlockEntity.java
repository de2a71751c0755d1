package co.elberio.PathCraft.alchemy;

import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.item.SlotNbt;
import co.elberio.PathCraft.model.AlchemyRecipeDef;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The lab is the one who remembers the work: ingredients in the slots, the
 * brew's clock behind the menu, the vials on the floor when it finishes. It
 * hands its numbers to the menu through a {@link ContainerData}, which is how
 * a progress arrow crosses the network.
 */
public final class AlchemyLabBlockEntity extends BlockEntity implements MenuProvider {

    /** 4 ingredient slots. */
    private final SimpleContainer container = new SimpleContainer(4) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            // Any slot change marks the lab changed, so ingredients are saved with the chunk.
            AlchemyLabBlockEntity.this.m_6596_();
        }
    };

    private String job = ""; // recipe id being brewed, empty when idle
    private int remaining;
    private int total;

    private final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(final int i) {
            // Index 0 is the ticks remaining and any other index is the total. The menu reads them
            // in the same order.
            return i == 0 ? remaining : total;
        }

        @Override
        public void m_8050_(final int i, final int v) {
            if (i == 0) {
                remaining = v;
            } else {
                total = v;
            }
        }

        @Override
        public int m_6499_() {
            // Must match the SimpleContainerData(2) the client menu is built with.
            return 2;
        }
    };

    public AlchemyLabBlockEntity(final BlockPos pos, final BlockState state) {
        super(PathCraftAlchemy.LAB_ENTITY.get(), pos, state);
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

    /**
     * Begin a recipe if the brewer can, consuming its ingredients now. Returns
     * why when it could not; empty when it started, when the lab is already
     * working or when the recipe is unknown.
     */
    public Optional<AlchemyLogic.Refusal> start(final Player brewer, final String recipeId) {
        // A busy lab returns empty just like a successful start, so callers cannot tell the two
        // apart.
        if (working()) {
            return Optional.empty();
        }
        final AlchemyRecipeDef recipe = PathCraftData.alchemyRecipes().stream()
                .filter(r -> r.id().equals(recipeId)).findFirst().orElse(null);
        if (recipe == null) {
            return Optional.empty();
        }
        // Checked before consume, so a refusal takes nothing from the slots or the brewer.
        final Optional<AlchemyLogic.Refusal> refusal =
                AlchemyLogic.refusal(brewer, recipe, container);
        if (refusal.isPresent()) {
            return refusal;
        }
        AlchemyLogic.consume(brewer, container, recipe);
        job = recipe.id();
        // For example, a 30-second recipe runs for 600 ticks.
        total = recipe.seconds() * 20;
        remaining = total;
        m_6596_();
        return Optional.empty();
    }

    public static void serverTick(final Level level, final BlockPos pos, final BlockState state,
            final AlchemyLabBlockEntity lab) {
        if (!lab.working() || !(level instanceof ServerLevel sl)) {
            return;
        }
        lab.advance(sl, 1);
    }

    /**
     * Run the clock down by the given ticks; when it reaches zero, drop the
     * result above the lab and go idle.
     */
    public void advance(final ServerLevel sl, final int ticks) {
        if (!working()) {
            return;
        }
        // Clamped at zero, so a large tick count finishes the brew in one call.
        remaining = Math.max(0, remaining - ticks);
        // Particles follow world time, not the brew clock, so they puff every 10 world ticks.
        if (sl.m_46467_() % 10 == 0) {
            sl.m_8767_(ParticleTypes.f_123772_,
                    f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.0, f_58858_.m_123343_() + 0.5,
                    4, 0.3, 0.2, 0.3, 0.02);
        }
        if (remaining <= 0) {
            final AlchemyRecipeDef recipe = PathCraftData.alchemyRecipes().stream()
                    .filter(r -> r.id().equals(job)).findFirst().orElse(null);
            // If the recipe has vanished from the data since it started, nothing drops. The lab
            // still goes idle, and the ingredients are already gone.
            if (recipe != null) {
                Containers.m_18992_(sl, f_58858_.m_123341_() + 0.5,
                        f_58858_.m_123342_() + 1.1, f_58858_.m_123343_() + 0.5,
                        AlchemyLogic.result(recipe));
            }
            job = "";
            total = 0;
            remaining = 0;
            sl.m_5594_(null, f_58858_, SoundEvents.f_11772_,
                    SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        // Marked changed on every working tick, so the clock's progress is saved.
        m_6596_();
    }

    @Override
    protected void m_183515_(final CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Items", SlotNbt.write(container));
        tag.m_128359_("Job", job);
        tag.m_128405_("Remaining", remaining);
        tag.m_128405_("Total", total);
    }

    @Override
    public void m_142466_(final CompoundTag tag) {
        super.m_142466_(tag);
        // 10 is the NBT compound tag type, one per saved slot.
        SlotNbt.read(container, tag.m_128437_("Items", 10));
        // With missing keys, Job reads as empty and the lab loads idle.
        job = tag.m_128461_("Job");
        remaining = tag.m_128451_("Remaining");
        total = tag.m_128451_("Total");
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.pathcraft.alchemists_lab");
    }

    @Override
    public AbstractContainerMenu m_7208_(final int id, final Inventory inv, final Player player) {
        // The menu gets the live slots and clock, so changes show immediately and are synced by
        // the menu.
        return new AlchemyLabMenu(id, inv, container, data, this);
    }
}
