/*
 * Tries to kill a favored foe outright. consider checks the ranger and target in a fixed order and
 * returns the first Result that applies. It then stamps a daily cooldown on the target and rolls
 * the target's Fortitude save against a DC built from ranger level and the Wisdom modifier. Only a
 * failed save leads to the effects and the lethal hit.
 */
package co.elberio.PathCraft.ranger;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.combat.SaveService;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.HunterRules;
import co.elberio.PathCraft.rules.MasterStrikeRules;
import co.elberio.PathCraft.rules.SaveRules;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.Tags;

/**
 * Master Hunter: a favored foe must pass a Fortitude save against a DC from
 * ranger level and Wisdom or be slain outright. Players, wardens and bosses
 * are immune; each creature faces the attempt at most once a day.
 */
public final class MasterHunter {

    /**
     * Key in the target's persistent data holding the game time until which it is spared from
     * further attempts.
     */
    private static final String UNTIL = "pathcraft_master_hunter_until";

    public enum Result { NOT_ABLE, NOT_FAVORED, SPARED, IMMUNE, SAVED, SLAIN }

    public static Result consider(ServerPlayer ranger, LivingEntity target) {
        CompiledCharacter c = CharacterService.compiled(ranger);
        if (c.featuresOfType("pathcraft:master_hunter").findAny().isEmpty()) return Result.NOT_ABLE;
        if (Favored.bonus(c, target) <= 0) return Result.NOT_FAVORED;
        // Targets that fail the m_6084_ check are treated as immune too, so no cooldown gets
        // written for them.
        if (target instanceof Player || target instanceof Warden
                || target.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)
                || !target.m_6084_()) return Result.IMMUNE;
        long now = target.m_9236_().m_46467_();
        if (target.getPersistentData().m_128454_(UNTIL) > now) return Result.SPARED;
        // The cooldown is stamped before the roll, so a target that makes its save is also spared
        // until the timer runs out.
        target.getPersistentData().m_128356_(UNTIL, now + HunterRules.MASTER_HUNTER_IMMUNITY_TICKS);

        // A character with no ranger levels uses level 0 for the DC.
        int level = c.classLevels().getOrDefault("pathcraft:ranger", 0);
        int dc = HunterRules.masterHunterDc(level,
                Abilities.modifier(CharacterRules.abilityScore(c, Ability.WIS)));
        Optional<SaveService.Save> save = SaveService.save(target, "fort", Set.of());
        // A target with no Fortitude save gets a pass fraction of 0.
        double passes = save.isEmpty() ? 0 : SaveRules.fraction(save.get().bonus(), dc,
                PathCraftConfig.contestBounds());
        if (!MasterStrikeRules.fails(passes)) {
            ranger.m_5661_(Component.m_237110_("pathcraft.master_hunter.saved", target.m_5446_()), true);
            return Result.SAVED;
        }
        // finishing blow
        ServerLevel serverLevel = (ServerLevel) target.m_9236_();
        serverLevel.m_8767_(ParticleTypes.f_123746_, target.m_20185_(), target.m_20186_() + target.m_20206_() / 2.0,
                target.m_20189_(), 16, 0.3, 0.4, 0.3, 0.05);
        serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_12555_,
                SoundSource.PLAYERS, 0.4f, 1.6f);
        // Zeroing this field before the hit keeps it from being blocked by recent-damage immunity.
        target.f_19802_ = 0;
        // Damage is ten times the larger of the two health values. For example, a target whose
        // larger value is 20 takes 200.
        target.m_6469_(ranger.m_269291_().m_269104_(ranger, ranger),
                Math.max(target.m_21233_(), target.m_21223_()) * 10);
        return Result.SLAIN;
    }

    private MasterHunter() {}
}
