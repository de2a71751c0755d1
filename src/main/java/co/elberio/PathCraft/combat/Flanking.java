package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.party.Parties;
import co.elberio.PathCraft.rules.FlankingRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.AABB;

/**
 * Flanking: an ally near the same foe on the opposite side flanks it with the attacker. The ally
 * is an allied player or an owned, non-sitting creature within 3 blocks of the foe; the geometry
 * test lives in `FlankingRules`.
 */
public final class Flanking {
  /** Allied players and owned creatures close enough to threaten the target alongside the attacker. */
  public static List<LivingEntity> partners(ServerPlayer attacker, LivingEntity target) {
    // Distances are compared squared, so 3 blocks becomes 9.
    double range2 = FlankingRules.RANGE * FlankingRules.RANGE;
    List<LivingEntity> out = new ArrayList<>();
    for (ServerPlayer player : Parties.alliedPlayers(attacker)) {
      if (player == target || player.m_9236_() != attacker.m_9236_()
          || !player.m_6084_() || player.m_5833_()) continue;
      // Distance is measured from the target's bounding box, not its centre, so a large foe can be
      // flanked from further away.
      if (target.m_20191_().m_272282_(player.m_20182_()) <= range2) out.add(player); // squared dist
    }
    // Growing the box by 3 only narrows the entity search. The predicate below still applies the
    // exact 3-block test.
    AABB box = target.m_20191_().m_82400_(FlankingRules.RANGE);
    out.addAll(attacker.m_9236_().m_6443_(LivingEntity.class, box,
        e -> e instanceof OwnableEntity && e != target && e.m_6084_()
            && !(e instanceof TamableAnimal pet && pet.m_21825_())
            && Parties.isAlly(attacker, e)
            && target.m_20191_().m_272282_(e.m_20182_()) <= range2));
    return out;
  }

  /** The allies currently flanking the target for this attacker (empty if not a player or not flanked). */
  public static List<LivingEntity> flankers(LivingEntity attacker, LivingEntity target) {
    List<LivingEntity> out = new ArrayList<>();
    if (!(attacker instanceof ServerPlayer player)) return out;
    // The attacker must itself be within the same 3 blocks of the target's box. Otherwise no
    // partner flanks.
    if (target == player || target.m_20191_().m_272282_(player.m_20182_()) > FlankingRules.RANGE * FlankingRules.RANGE
        || cannotBeFlankedBy(player, target)) return out;
    for (LivingEntity partner : partners(player, target)) {
      // Only x and z are passed, so height differences never affect flanking.
      if (FlankingRules.opposite(player.m_20185_(), player.m_20189_(),
          partner.m_20185_(), partner.m_20189_(), target.m_20185_(), target.m_20189_()))
        out.add(partner);
    }
    return out;
  }

  /**
   * Improved uncanny dodge: a character with improved_uncanny_dodge can't be flanked by an
   * attacker who isn't at least four rogue levels higher.
   */
  public static boolean cannotBeFlankedBy(ServerPlayer attacker, LivingEntity target) {
    // Only player targets can have this protection.
    if (!(target instanceof ServerPlayer victim)) return false;
    CompiledCharacter c = CharacterService.compiled(victim);
    if (c.featuresOfType("pathcraft:improved_uncanny_dodge").findAny().isEmpty()) return false;
    int theirs = c.classLevels().getOrDefault("pathcraft:rogue", 0);
    int mine = CharacterService.compiled(attacker).classLevels().getOrDefault("pathcraft:rogue", 0);
    // Against a victim with 10 rogue levels, the attacker needs 14. At 13 they still can't flank.
    return mine < theirs + 4;
  }

  public static boolean flanked(LivingEntity attacker, LivingEntity target) {
    return !flankers(attacker, target).isEmpty();
  }

  private Flanking() {}
}
