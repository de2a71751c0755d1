package co.elberio.PathCraft.astral;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * Player capability that carries the contents of the portable holes a player holds.
 *
 * <p>On save it captures every carried pocket; on load the captured contents wait in
 * {@code arrived} until they can be laid down in this world's Astral level.</p>
 */
public final class CarriedPockets implements ICapabilitySerializable<CompoundTag> {

    /**
     * The capability token is filled in by Forge's capability manager.
     */
    public static final Capability<CarriedPockets> CAPABILITY =
            CapabilityManager.get(new CapabilityToken<>() {});

    private final Player player;
    /** Holes whose contents arrived with them and are waiting to be laid down. */
    private CompoundTag arrived = new CompoundTag();

    private LazyOptional<CarriedPockets> optional = LazyOptional.of(() -> this);

    public CarriedPockets(Player player) {
        this.player = player;
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // After invalidate, the next request for this capability gets a fresh optional, so the
        // same instance can still be found.
        if (cap == CAPABILITY && !optional.isPresent()) {
            optional = LazyOptional.of(() -> this);
        }
        return CAPABILITY.orEmpty(cap, optional);
    }

    public void invalidate() {
        optional.invalidate();
    }

    // Saved with the player: the contents of every carried pocket, plus any still waiting to arrive.

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag out = new CompoundTag();
        // Capturing needs the server's Astral level. Without it, only entries still waiting in
        // arrived are written.
        if (player instanceof ServerPlayer sp && Astral.level(sp.f_8924_) != null) {
            for (String id : carriedIds(sp)) {
                // A pending copy is kept as is. The cell may not hold it yet, so capturing the
                // cell now would overwrite it.
                if (arrived.m_128425_(id, 10)) {
                    // Still waiting to arrive; written out below as it is.
                    continue;
                }
                CompoundTag contents = PocketContents.capture(sp.f_8924_, id);
                if (contents != null) {
                    out.m_128365_(id, contents);
                }
            }
        }
        // Pending entries are copied out, so later changes to arrived do not alter the saved tag.
        for (String id : arrived.m_128431_()) {
            out.m_128365_(id, arrived.m_128423_(id).m_6426_());
        }
        return out;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // This replaces the whole pending set; arrive lays each entry down on later ticks.
        arrived = tag.m_6426_();
    }

    /**
     * Lays down anything that crossed a world boundary with the hole.
     *
     * <p>Called every tick, so the common case of nothing waiting returns at once.</p>
     */
    public void arrive(ServerPlayer player) {
        if (arrived.m_128456_() || Astral.level(player.f_8924_) == null) {
            return;
        }
        String here = AstralPlane.get(player.f_8924_).worldId();
        // Iterates over a copy of the keys because entries are removed during the loop.
        for (String id : Set.copyOf(arrived.m_128431_())) {
            CompoundTag contents = arrived.m_128469_(id);
            if (here.equals(contents.m_128461_("world"))) {
                // Captured in this same world: the contents are still in the cell.
                arrived.m_128473_(id);
                continue;
            }
            // An entry whose column is not loaded stays in arrived and is retried next tick.
            BlockPos cell = PocketContents.open(player.f_8924_, id);
            if (cell != null) {
                PocketContents.install(player.f_8924_, cell, contents);
                arrived.m_128473_(id);
            }
            // Otherwise the cell isn't loaded yet; try again next tick.
        }
    }

    /** Keeps the chunk of every carried pocket loaded. */
    public void keepLoaded(ServerPlayer player) {
        if (Astral.level(player.f_8924_) == null) {
            return;
        }
        for (String id : carriedIds(player)) {
            PocketContents.keepLoaded(player.f_8924_, id);
        }
    }

    /** Every portable hole in the player's inventory, ender chest and Curios slots, each once. */
    static Set<String> carriedIds(ServerPlayer player) {
        // LinkedHashSet keeps first-seen order and lists a hole found in several places once.
        Set<String> ids = new LinkedHashSet<>(HoleIds.in(
                player.m_150109_().m_36026_(new ListTag())));
        ids.addAll(HoleIds.in(player.m_36327_().m_7927_()));
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
            for (SlotResult found : handler.findCurios(s -> !s.m_41619_())) {
                ids.addAll(HoleIds.in(found.stack().m_41739_(new CompoundTag())));
            }
        });
        return ids;
    }
}
