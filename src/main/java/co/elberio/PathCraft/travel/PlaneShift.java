package co.elberio.PathCraft.travel;

import co.elberio.PathCraft.rules.TravelRules;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Moving between dimensions: which dimension a shift leads to, and where in it the caster arrives.
 */
public final class PlaneShift {
	/** Blocks around the target a surface arrival may search for an open spot. */
	public static final int SURFACE_SEARCH = 24;
	/** Blocks around the target a Nether arrival may search for an open spot. */
	public static final int NETHER_SEARCH = 12;

	/** The dimension a shift from `from` leads to; `other` picks the alternative one. */
	public static ResourceKey<Level> destination(ResourceKey<Level> from, boolean other) {
		// f_46428_ leads to f_46429_ and back again, and other picks the End from either. Any
		// other dimension, the End included, leads to f_46428_, or with other to f_46429_.
		if (from == Level.f_46428_)
			return other ? Level.f_46430_ : Level.f_46429_;
		if (from == Level.f_46429_)
			return other ? Level.f_46430_ : Level.f_46428_;
		return other ? Level.f_46429_ : Level.f_46428_;
	}

	/**
	 * Pick the arrival spot: `offset` blocks from the corresponding position, in a direction seeded
	 * by the caster and the place. Empty when no open spot exists within the search.
	 */
	public static Optional<BlockPos> arrival(ServerPlayer caster, ServerLevel from, ServerLevel to,
		int offset) {
		if (to.m_46472_() == Level.f_46430_) {
			// The End always lands on its obsidian platform.
			ServerLevel.m_8617_(to);
			return Optional.of(ServerLevel.f_8562_);
		}
		BlockPos here = caster.m_20183_();
		BlockPos corresponding;
		if (from.m_46472_() == Level.f_46430_) {
			// Leaving the End: the corresponding place is measured from the caster's home.
			BlockPos home = Travel.home(caster);
			// Into f_46429_, the home's x and z are scaled by TravelRules.toNether at height 64;
			// otherwise the home is used as it is.
			corresponding = to.m_46472_() == Level.f_46429_
				? new BlockPos(TravelRules.toNether(home.m_123341_()), 64, TravelRules.toNether(home.m_123343_()))
				: home;
			// Arriving in f_46428_ from the End skips the offset and lands at home directly.
			if (to.m_46472_() == Level.f_46428_)
				return Travel.arrival(to, home, 0, caster.m_20148_(), 0L);
		} else if (to.m_46472_() == Level.f_46429_) {
			corresponding = new BlockPos(TravelRules.toNether(here.m_123341_()), 64,
				TravelRules.toNether(here.m_123343_()));
		} else {
			corresponding = new BlockPos(TravelRules.toOverworld(here.m_123341_()), 64,
				TravelRules.toOverworld(here.m_123343_()));
		}
		// The direction depends only on the caster and the corresponding x and z, so repeating a
		// shift from the same spot picks the same direction.
		double angle = TravelRules.direction(caster.m_20148_(),
			TravelRules.placeKey(Travel.dimensionOf(to),
				corresponding.m_123341_(), 0, corresponding.m_123343_()));
		// With offset 10 and angle 0, the target moves 10 blocks along x and 0 along z. The height
		// is left for the search to settle.
		BlockPos target = corresponding.m_7918_((int) Math.round(Math.cos(angle) * offset), 0,
			(int) Math.round(Math.sin(angle) * offset));
		return to.m_46472_() == Level.f_46429_
			? Travel.hollowNear(to, target, NETHER_SEARCH)
			: Travel.surfaceNear(to, target, SURFACE_SEARCH);
	}

	private PlaneShift() {}
}
