package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.rules.MasterStrikeRules;
import co.elberio.PathCraft.rules.SaveRules;

import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.Tags;

/**
 * Critical hit effects. Each pathcraft:critical_effect feature names one: bleeding (a
 * damage-over-time), or a condition (blinded / sickened / staggered / stunned / tired) applied
 * unless the target passes a Fort save against DC 10 + BAB.
 */
public final class CriticalEffects {
  /**
   * The "critical_focus" feature's `confirm` number — the confirm-roll bonus — for an attacker
   * that's a player character; mobs and anything else get none.
   */
  public static double confirm(LivingEntity attacker) {
    // Only players have compiled features, so mobs and other entities get no confirm bonus.
    if (!(attacker instanceof Player player)) return 0;
    // Several critical_focus features don't stack: the largest wins. A feature without a confirm
    // number counts as 0.2, and having none at all gives 0.
    return CharacterService.compiled(player).featuresOfType("pathcraft:critical_focus")
        .mapToDouble(f -> f.number("confirm", 0.2)).max().orElse(0);
  }

  /**
   * Fort save DC for critical effects. For example, a BAB of 5 gives DC 15.
   */
  static int dc(CompiledCharacter c) {
    return 10 + c.core().bab();
  }

  /** Fire any critical effects the attacker's features grant; returns how many landed. */
  public static int apply(ServerPlayer attacker, LivingEntity target) {
    if (!target.m_6084_() || !(target.m_9236_() instanceof ServerLevel level)) return 0;
    CompiledCharacter c = CharacterService.compiled(attacker);
    int took = 0;
    for (CompiledCharacter.ActiveFeature active : c.features()) {
      FeatureSpec f = active.spec();
      if (!f.is("pathcraft:critical_effect")) continue;
      // Bleeding is handled here and never reaches tryEffect. It gets no save and counts as landed
      // once started.
      if (f.string("effect").orElse("").equals("bleeding")) {
        if (target.m_6336_() == MobType.f_21641_) continue; // undead don't bleed
        int per = Bleeding.damageFor(f.integer("dice", 2), f.number("damage_per_die", 3.5),
            PathCraftConfig.DAMAGE_SCALE.get());
        // Seconds become ticks at 20 per second. With the defaults of 6 and 12 seconds, it hurts
        // every 120 ticks for 240 ticks.
        Bleeding.start(level, attacker, target, per,
            Math.round(f.number("interval_seconds", 6.0) * 20),
            Math.round(f.number("seconds", 12.0) * 20));
        took++;
        continue;
      }
      if (tryEffect(c, attacker, target, f)) took++;
    }
    // One particle burst per hit, however many effects landed, and none when every effect failed.
    if (took > 0) level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
        target.m_20186_() + target.m_20206_() / 2, target.m_20189_(), 12, 0.3, 0.4, 0.3, 0.1);
    return took;
  }

  /** A Fort save against the effect; applied unless it saves. */
  private static boolean tryEffect(CompiledCharacter c, ServerPlayer attacker,
      LivingEntity target, FeatureSpec f) {
    String effect = f.string("effect").orElse("");
    // The default of 6 seconds gives 120 ticks.
    int ticks = (int) Math.round(f.number("seconds", 6.0) * 20);
    // players, wardens and bosses can't be stunned
    if (effect.equals("stunned")
        && (target instanceof Player || target instanceof Warden
            || target.m_6095_().m_204039_(Tags.EntityTypes.BOSSES))) return false;
    // A target with no Fort save data counts as passing with 0.0. Targets that can't be stunned
    // have already returned, so no save is checked for them.
    double passes = SaveService.save(target, "fort", Set.of())
        .map(s -> SaveRules.fraction(s.bonus(), dc(c), PathCraftConfig.contestBounds())).orElse(0.0);
    if (!MasterStrikeRules.fails(passes)) return false;
    // Stunned ignores the feature's amplifier and holds at 255 for the feature's duration.
    if (effect.equals("stunned")) {
      // held still like a Master Strike's paralysis
      MasterStrikes.hold(target, ticks, 255, attacker);
      return true;
    }
    MobEffect mob;
    mob = switch (effect) {
      case "blinded" -> MobEffects.f_19610_;
      case "sickened" -> MobEffects.f_19613_;
      // Staggered and tired map to the same effect.
      case "staggered", "tired" -> MobEffects.f_19597_;
      default -> null;
    };
    // An effect name not listed above lands nothing and isn't counted, even though the save was
    // already checked.
    if (mob == null) return false;
    // unsaved — the target was just Fort-saved against this effect, so an auto-save must not undo it
    SaveEvents.addUnsaved(target, new MobEffectInstance(mob, ticks, f.integer("amplifier", 0)), attacker);
    return true;
  }

  private CriticalEffects() {}
}
