package co.elberio.PathCraft.paladin;

import co.elberio.PathCraft.aggro.Aggro;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.combat.SaveService;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.MasterStrikeRules;
import co.elberio.PathCraft.rules.SaveRules;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraftforge.common.Tags;

/**
 * The Holy Champion's banish: an evil mob the paladin is smiting may be driven off. The mob makes
 * a Will save against DC 10 + half the paladin level + CHA modifier; if it fails, it flees from
 * the paladin. Each mob can be tried at most once a day. Wardens, bosses and non-mobs are immune.
 */
public final class HolyChampion {

    public enum Result { NOT_ABLE, NOT_SMITTEN, SPARED, IMMUNE, HELD, SENT }

    /** Once tried, a mob may not be banished again for a day. */
    private static final String TRIED = "pathcraft_banish_tried";

    /** How long the banished mob flees. */
    public static final long AWAY_TICKS = 600L;

    /** Attempts to banish {@code target}, which must be the paladin's current smite target. */
    public static Result consider(ServerPlayer paladin, LivingEntity target) {
        CompiledCharacter c = CharacterService.compiled(paladin);
        if (c.featuresOfType("pathcraft:holy_champion").findAny().isEmpty()) {
            return Result.NOT_ABLE;
        }
        // The target must be the paladin's current smite target. Smite.target is empty once the
        // smite buff has ended, even if a target id is still stored.
        if (Smite.target(paladin).filter(id -> id.equals(target.m_20148_())).isEmpty()) {
            return Result.NOT_SMITTEN;
        }
        // only evil mobs that are neither wardens nor bosses can be banished
        if (!(target instanceof Mob mob)
                || target instanceof Warden
                || target.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)
                || !Evil.is(target)) {
            return Result.IMMUNE;
        }
        long now = target.m_9236_().m_46467_();
        // TRIED holds the tick from which the mob may be tried again. While that tick is still in
        // the future, the mob is spared.
        if (target.getPersistentData().m_128454_(TRIED) > now) {
            return Result.SPARED;
        }
        // The stamp is written before the save is rolled, so a save that holds still uses up the
        // day's try. For example, tried at tick 1000, the mob is spared until tick 25000 and may
        // be tried again from then on.
        target.getPersistentData().m_128356_(TRIED, now + 24000L); // try once a day per mob

        int level = c.classLevels().getOrDefault("pathcraft:paladin", 0);
        // Integer halving drops the remainder. For example, paladin level 7 with CHA modifier +3
        // gives 10 + 3 + 3 = 16.
        int dc = 10 + level / 2 + Abilities.modifier(CharacterRules.abilityScore(c, Ability.CHA));
        Optional<SaveService.Save> save = SaveService.save(target, "will", Set.of("spell"));
        // A mob with no Will save is given a pass fraction of 0.
        double passes = save.isEmpty() ? 0
                : SaveRules.fraction(save.get().bonus(), dc, PathCraftConfig.contestBounds());
        if (!MasterStrikeRules.fails(passes)) {
            return Result.HELD; // the save holds
        }
        // The mob flees until now + 600 ticks, which is 30 seconds at 20 ticks per second.
        Aggro.flee(mob, paladin, now + AWAY_TICKS);
        if (target.m_9236_() instanceof ServerLevel world) {
            world.m_8767_(ParticleTypes.f_123810_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(), 20, 0.4, 0.5, 0.4, 0.1);
        }
        return Result.SENT;
    }

    private HolyChampion() {}
}
