package co.elberio.PathCraft.aggro;

import co.elberio.PathCraft.combat.SaveService;
import co.elberio.PathCraft.rules.SaveEffect;
import co.elberio.PathCraft.rules.SpellResolver;

import java.util.OptionalDouble;

import net.minecraft.world.entity.Mob;

/** Resolves how long a fear effect holds a mob. */
public final class Fear {

    /**
     * Resolves the fear duration through the spell contest, against the mob's
     * Will save versus fear, which negates on success.
     *
     * @param baseTicks the fear duration in ticks
     * @return the frightened ticks
     */
    public static int ticks(double baseTicks, Mob mob, int dc, int casterLevel) {
        // A mob without a Will save passes an empty bonus to the resolver.
        OptionalDouble save = SaveService
                .save(mob, "will", java.util.Set.of("fear"))
                .map(s -> OptionalDouble.of(s.bonus())).orElse(OptionalDouble.empty());
        SpellResolver.Input in = new SpellResolver.Input(
                baseTicks, 1, casterLevel, 0, 0,
                save, dc, SaveEffect.NEGATE, OptionalDouble.empty(), 0);
        // The resolver's damage value carries the ticks here, using baseTicks as the base amount.
        return SpellResolver.resolve(in, 1,
                co.elberio.PathCraft.config.PathCraftConfig.contestBounds()).damage();
    }

    private Fear() {}
}
