package co.elberio.PathCraft.monk;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Stunning Fist: a toggled, pool-limited stun attempt on a bare-handed strike. The target's
 * Fortitude save against the monk's DC decides; on failure the target is held in place. Players,
 * Wardens, bosses and dead targets are immune.
 */
public final class StunningFist {
    private StunningFist() {}

    /**
     * KEY names the toggle and POOL the use pool; both hold the same string.
     */
    public static final String KEY = "stunning_fist";
    /** The use pool consumed by each attempt. */
    public static final String POOL = "stunning_fist";

    public enum Result { NOT_ABLE, OFF, NOT_BARE, NO_USES, IMMUNE, SAVED, STUNNED }

    public static java.util.Optional<co.elberio.PathCraft.model.FeatureSpec> feature(
            co.elberio.PathCraft.model.CompiledCharacter c) {
        // Only the first stunning_fist feature is used; later ones are ignored.
        return c.featuresOfType("pathcraft:stunning_fist").findFirst();
    }

    /** Levels in the feature's class, or the character level when the class is "character". */
    static int levelOf(co.elberio.PathCraft.model.CompiledCharacter c, co.elberio.PathCraft.model.FeatureSpec f) {
        String clazz = f.string("class").orElse("pathcraft:monk");
        // A class the character has no levels in gives 0.
        return clazz.equals("character") ? c.core().level()
                : c.classLevels().getOrDefault(clazz, 0);
    }

    /** Uses per day: the feature's uses_base plus one per per_levels levels. */
    public static int uses(co.elberio.PathCraft.model.CompiledCharacter c) {
        // uses_base 1 and per_levels 4 at level 9 give 1 + 2 = 3. Without the feature this is 0,
        // and a per_levels below 1 is clamped to 1.
        return feature(c).map(f -> f.integer("uses_base", 1)
                + levelOf(c, f) / Math.max(1, f.integer("per_levels", 4))).orElse(0);
    }

    /** Attempt one stun at the struck target. Burns a use on an actual attempt. */
    public static Result consider(ServerPlayer monk, net.minecraft.world.entity.LivingEntity target) {
        var c = co.elberio.PathCraft.character.CharacterService.compiled(monk);
        var feature = feature(c);
        if (feature.isEmpty()) return Result.NOT_ABLE;
        if (!co.elberio.PathCraft.character.CharacterEvents.of(monk).toggled(KEY)) return Result.OFF;
        if (!co.elberio.PathCraft.monk.Monk.bare(monk)) return Result.NOT_BARE;
        // All cheaper checks come before the pool, so an attempt that is toggled off, not
        // bare-handed or against an immune target never spends a use.
        if (target instanceof Player || target instanceof net.minecraft.world.entity.monster.warden.Warden
                || target.m_6095_().m_204039_(net.minecraftforge.common.Tags.EntityTypes.BOSSES)
                || !target.m_6084_()) return Result.IMMUNE;
        // A false return ends with NO_USES and no stun.
        if (!co.elberio.PathCraft.character.CharacterEvents.of(monk).usePool(POOL, uses(c), 1))
            return Result.NO_USES;

        int level = levelOf(c, feature.get());
        int wis = co.elberio.PathCraft.rules.Abilities.modifier(
                co.elberio.PathCraft.model.CharacterRules.abilityScore(c, co.elberio.PathCraft.model.Ability.WIS));
        // Level is halved rounding down: level 9 with Wisdom modifier 3 gives 10 + 4 + 3 = 17.
        int dc = 10 + level / 2 + wis;
        var save = co.elberio.PathCraft.combat.SaveService.save(target, "fort", java.util.Set.of());
        var bounds = co.elberio.PathCraft.config.PathCraftConfig.contestBounds();
        // Without a save the target never passes.
        double passes = save.isEmpty() ? 0.0
                : co.elberio.PathCraft.rules.SaveRules.fraction(save.get().bonus(), dc, bounds);
        // A successful save still keeps the spent use.
        boolean saved = !co.elberio.PathCraft.rules.MasterStrikeRules.fails(passes);
        if (saved) {
            monk.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                    "pathcraft.stunning_fist.saved", target.m_5446_()), true);
            return Result.SAVED;
        }
        // Seconds become ticks at 20 per second, so 3.0 gives 60.
        co.elberio.PathCraft.combat.MasterStrikes.hold(target,
                (int) Math.round(feature.get().number("seconds", 3.0) * 20), 255, monk);
        // Particles and sound are sent only from a ServerLevel.
        if (target.m_9236_() instanceof ServerLevel sl) {
            // Particles are centered half of m_20206_ above m_20186_.
            sl.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(),
                    16, 0.3, 0.4, 0.3, 0.1);
            sl.m_5594_(null, target.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 0.8f, 0.7f);
        }
        return Result.STUNNED;
    }
}
