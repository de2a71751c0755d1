package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.MasterStrikeRules;
import co.elberio.PathCraft.rules.SaveRules;

import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.Tags;

/**
 * The rogue's Master Strike, with three modes chosen by toggle: sleep, paralyze, and slay.
 *
 * The target must not be precision-immune, a player, a warden or a boss, and must not have been
 * struck within the last game day. It makes a Fortitude save against the DC from rogue level and
 * Int modifier; on a failure it is put to sleep, paralyzed, or slain.
 */
public final class MasterStrikes {
  /**
   * Persistent-data key holding the tick before which the target is spared.
   */
  private static final String UNTIL = "pathcraft_master_strike_until"; // game-time tick of reimmunity

  public static final String SLEEP = "master_strike_sleep";
  public static final String PARALYZE = "master_strike_paralyze";
  public static final String SLAY = "master_strike_slay";

  /** The chosen strike mode — {@link #SLEEP}, {@link #PARALYZE}, {@link #SLAY}, or
   *  {@link Mode#NONE} when none is toggled. */
  public enum Mode { NONE, SLEEP, PARALYZE, SLAY }

  /** The toggled strike mode (slay before paralyze before sleep), or {@link Mode#NONE}. */
  public static Mode mode(ServerPlayer player) {
    PlayerCharacter character = CharacterEvents.of(player);
    // When several modes are toggled, slay wins, then paralyze, then sleep.
    if (character.toggled(SLAY)) return Mode.SLAY;
    if (character.toggled(PARALYZE)) return Mode.PARALYZE;
    return character.toggled(SLEEP) ? Mode.SLEEP : Mode.NONE;
  }

  /** What the strike did. */
  public enum Result { NOT_ABLE, NO_MODE, SPARED, IMMUNE, SAVED, SLEPT, PARALYZED, SLAIN }

  /**
   * Attempt the Master Strike on a melee target: marks the target immune for a game day, rolls
   * the Fortitude save, and applies the chosen mode's effect on a failure.
   */
  public static Result consider(ServerPlayer rogue, LivingEntity target, boolean precisionImmune) {
    CompiledCharacter c = CharacterService.compiled(rogue);
    // Check order fixes the result: NOT_ABLE, NO_MODE, IMMUNE, then SPARED. An immune target never
    // gets the cooldown stamped.
    if (c.featuresOfType("pathcraft:master_strike").findAny().isEmpty()) return Result.NOT_ABLE;
    Mode mode = mode(rogue);
    if (mode == Mode.NONE) return Result.NO_MODE;
    // Immune: precision-immune, a player, a warden, a boss, or already dead.
    if (precisionImmune || target instanceof Player || target instanceof Warden
        || target.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)
        || !target.m_6084_()) return Result.IMMUNE;
    long now = target.m_9236_().m_46467_();
    // The target is spared while the stored tick is still ahead of now.
    if (target.getPersistentData().m_128454_(UNTIL) > now) return Result.SPARED;
    // The attempt is spent whether or not the save holds: one game day.
    target.getPersistentData().m_128356_(UNTIL, now + MasterStrikeRules.IMMUNITY_TICKS);

    // Fortitude save against the DC from rogue level and Int mod; no save data means it fails.
    int level = c.classLevels().getOrDefault("pathcraft:rogue", 0);
    int intMod = Abilities.modifier(CharacterRules.abilityScore(c, Ability.INT));
    // A rogue with no rogue levels gets its DC from level 0.
    int dc = MasterStrikeRules.dc(level, intMod);
    // No save data makes passes 0.0.
    double passes = SaveService.save(target, "fort", Set.of())
        .map(s -> SaveRules.fraction(s.bonus(), dc, PathCraftConfig.contestBounds())).orElse(0D);
    // A successful save still leaves the day's cooldown in place, so the target can't be retried.
    if (!MasterStrikeRules.fails(passes)) {
      rogue.m_5661_(Component.m_237110_("pathcraft.master_strike.saved",
          target.m_5446_()), true);
      return Result.SAVED;
    }
    ServerLevel serverLevel = (ServerLevel) target.m_9236_();
    serverLevel.m_8767_(ParticleTypes.f_123746_, target.m_20185_(),
        target.m_20186_() + target.m_20206_() / 2, target.m_20189_(), 16, 0.3, 0.4, 0.3, 0.05);
    serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_12555_, SoundSource.PLAYERS,
        0.4f, 1.6f);
    return switch (mode) {
      case SLAY -> {
        // Reset hurt invulnerability, then deal a fatal hit credited to the rogue.
        target.f_19802_ = 0;
        // Damage is ten times the larger of max and current health, so 20 max health deals 200.
        target.m_6469_(rogue.m_269291_().m_269104_(rogue, rogue),
            Math.max(target.m_21233_(), target.m_21223_()) * 10f);
        yield Result.SLAIN;
      }
      case PARALYZE -> {
        // Duration from two d6 rolls.
        int dice = rogue.m_217043_().m_188503_(6) + 1;
        // Each of the two rolls is 1 to 6, and both go to paralysisTicks.
        hold(target, (int) MasterStrikeRules.paralysisTicks(dice, rogue.m_217043_().m_188503_(6) + 1),
            255, rogue);
        yield Result.PARALYZED;
      }
      default -> {
        // Duration from one d4 roll.
        int dice = rogue.m_217043_().m_188503_(4) + 1;
        // A single roll of 1 to 4.
        hold(target, (int) MasterStrikeRules.sleepTicks(dice), 255, rogue);
        yield Result.SLEPT;
      }
    };
  }

  /** Freezes the target with effects that bypass its save, and clears a mob's attack target. */
  public static void hold(LivingEntity target, int ticks, int amplifier, ServerPlayer rogue) {
    // Added through addUnsaved, so an automatic save can't lift them. Only the first effect uses
    // the given amplifier; the others are fixed at 9 and 128.
    SaveEvents.addUnsaved(target, new MobEffectInstance(MobEffects.f_19597_, ticks,
        amplifier), rogue);
    SaveEvents.addUnsaved(target, new MobEffectInstance(MobEffects.f_19613_, ticks,
        9), rogue);
    SaveEvents.addUnsaved(target, new MobEffectInstance(MobEffects.f_19603_, ticks, 128), rogue);
    if (target instanceof Mob mob) mob.m_6710_(null);
  }

  private MasterStrikes() {}
}
