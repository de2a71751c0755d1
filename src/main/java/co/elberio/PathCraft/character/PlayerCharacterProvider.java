/*
 * Keeps one PlayerCharacter per provider as a capability that can be saved and loaded. NBT saving
 * and loading go straight to that character. Capability lookups hand out a LazyOptional over it,
 * which invalidate() revokes and the next matching lookup rebuilds.
 */
package co.elberio.PathCraft.character;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The capability handle. The character lives as long as the provider; the LazyOptional
 * is a *view* of it that is re-minted whenever it has been invalidated.
 */
public final class PlayerCharacterProvider implements ICapabilitySerializable<CompoundTag> {
    /**
     * getCapability compares against this instance with ==, so callers must query with this same
     * object.
     */
    public static final Capability<PlayerCharacter> CAPABILITY =
            CapabilityManager.get(new CapabilityToken<>() {});

    private final PlayerCharacter character = new PlayerCharacter();
    private LazyOptional<PlayerCharacter> optional =
            LazyOptional.of(() -> character);

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap,
                                             @Nullable Direction side) {
        // Only a lookup for this capability rebuilds a revoked optional. The new one wraps the
        // same character object, so nothing stored is lost across invalidation.
        if (cap == CAPABILITY && !optional.isPresent()) {
            optional = LazyOptional.of(() -> character);
        }
        // orEmpty gives the optional for a matching capability and an empty one for any other.
        return CAPABILITY.orEmpty(cap, optional);
    }

    @Override
    public CompoundTag serializeNBT() {
        return character.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        character.deserializeNBT(tag);
    }

    /**
     * Revokes only the current view; serializeNBT and deserializeNBT still reach the character
     * afterwards.
     */
    public void invalidate() {
        optional.invalidate();
    }
}
