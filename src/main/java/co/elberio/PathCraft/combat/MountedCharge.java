package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Ride-by attack: a mounted player with a `pathcraft:ride_by_attack` feature gets an attack bonus
 * and a damage multiplier while the mount moves at least the feature's speed.
 */
public final class MountedCharge {
  /** The current charge: a bonus on attack rolls and a multiplier on damage. */
  public record Charge(double attack, double damage) {
    /**
     * Adds nothing to attack and multiplies damage by 1, so it can be applied unconditionally.
     */
    public static final Charge NONE = new Charge(0, 1);
  }

  /** The horizontal speed (blocks/tick) of whatever the player is mounted on, 0 if unmounted. */
  public static double speed(Player player) {
    Entity mount = player.m_20202_();
    if (mount == null) return 0;
    Vec3 motion = mount.m_20184_();
    // Vertical motion is ignored. For example, x 0.3 and z 0.4 give 0.5 blocks/tick.
    return Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
  }

  /** The attacker's charge bonus — only mounted players with the feature, at its speed. */
  public static Charge of(LivingEntity attacker) {
    if (!(attacker instanceof Player player) || player.m_20202_() == null) return Charge.NONE;
    CompiledCharacter c = CharacterService.compiled(player);
    Optional<FeatureSpec> feature =
        c.featuresOfType("pathcraft:ride_by_attack").findFirst();
    if (feature.isEmpty()) return Charge.NONE;
    // A speed exactly at the threshold counts. Defaults are 0.25 blocks/tick, +2 attack and ×1.5
    // damage.
    return speed(player) < feature.get().number("speed", 0.25) ? Charge.NONE
        : new Charge(feature.get().number("attack", 2), feature.get().number("damage", 1.5));
  }

  private MountedCharge() {}
}
