package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Herd master. Animals follow a herd master holding their food from up to 20 blocks, a
 * herd master needs only one lead per three animals led, and bred animals may get a twin.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class HerdEvents {
  /**
   * Compared with the squared distance, so 20 blocks becomes 400.0 and no square root is needed.
   */
  public static final double FOLLOW_RANGE = 20.0;
  /**
   * Leashing while already leading 0, 3, 6… mobs costs a lead; the leashes in between are free.
   */
  public static final int ANIMALS_PER_LEAD = 3;
  // Marks a mob leashed without using up a lead.
  private static final String FREE = "pathcraft_free_lead";

  private HerdEvents() {}

  public static boolean herdMaster(Player player) {
    return CharacterService.compiled(player).featuresOfType("pathcraft:herd_master").findAny().isPresent();
  }

  /** The player holds food the animal wants, is within follow range and is a herd master. */
  public static boolean wants(Animal animal, Player player) {
    // Both hands count. herdMaster is checked last, so the character lookup runs only when food
    // and range already pass.
    return (animal.m_6898_(player.m_21205_()) || animal.m_6898_(player.m_21206_()))
        && animal.m_20280_(player) <= FOLLOW_RANGE * FOLLOW_RANGE && herdMaster(player);
  }

  /** Follows the nearest herd master holding the animal's food, from up to 20 blocks. */
  public static final class FarTemptGoal extends Goal {
    private final Animal animal;
    private Player target;

    public FarTemptGoal(Animal animal) {
      this.animal = animal;
      m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    private Player lure() {
      // Only the nearest player is tested, so a closer player who is not a herd master hides one
      // farther away.
      Player player = animal.m_9236_().m_45930_(animal, FOLLOW_RANGE);
      return player != null && wants(animal, player) ? player : null;
    }

    @Override
    public boolean m_8036_() {
      // Checks only on every tenth tick of the animal's age to keep player searches rare. An
      // animal for which either of the other two checks holds does not start.
      if (animal.f_19797_ % 10 != 0 || animal.m_21523_() || animal.m_20160_()) return false;
      target = lure();
      return target != null;
    }

    @Override
    public boolean m_8045_() {
      // Re-checked every tick, so the goal ends as soon as the player lowers the food, leaves
      // range or loses the feature.
      target = lure();
      return target != null && !animal.m_21523_();
    }

    @Override
    public void m_8037_() {
      animal.m_21563_().m_24960_(target, 30.0F, animal.m_8132_());
      // Within 2.5 blocks (6.25 squared) the animal stops rather than pushing into the player.
      if (animal.m_20280_(target) < 2.5 * 2.5) animal.m_21573_().m_26573_();
      else animal.m_21573_().m_5624_(target, 1.0);
    }

    @Override
    public void m_8041_() {
      target = null;
      animal.m_21573_().m_26573_();
    }
  }

  @SubscribeEvent
  public static void onJoin(EntityJoinLevelEvent event) {
    if (event.getLevel().f_46443_) return;
    if (event.getEntity() instanceof Animal animal
        && animal.f_21345_.m_148105_().stream().noneMatch(g -> g.m_26015_() instanceof FarTemptGoal)) {
      // An entity can join a level more than once, so the goal is added only when none is present,
      // at priority 3.
      animal.f_21345_.m_25352_(3, new FarTemptGoal(animal));
    }
    // A lead dropping beside a mob that was leashed for free is not spawned, and the mark
    // is cleared.
    if (event.getEntity() instanceof ItemEntity item && item.m_32055_().m_150930_(Items.f_42655_)) {
      // Only the first marked mob within 1.5 blocks is cleared, and only this one lead drop is
      // cancelled.
      for (Mob mob : event.getLevel()
          .m_6443_(Mob.class, new AABB(item.m_20183_()).m_82400_(1.5),
                   m -> m.getPersistentData().m_128471_(FREE) && !m.m_21523_())) {
        mob.getPersistentData().m_128473_(FREE);
        event.setCanceled(true);
        return;
      }
    }
  }

  /** Mobs within 40 blocks currently leashed to this player. */
  public static int led(ServerLevel level, Player player) {
    // Counts leashes already held, before the new one. Mobs more than 40 blocks away are not
    // counted.
    return level.m_6443_(Mob.class, player.m_20191_().m_82400_(40.0),
        mob -> mob.m_21524_() == player).size();
  }

  @SubscribeEvent(priority = EventPriority.HIGH)
  public static void onLead(PlayerInteractEvent.EntityInteract event) {
    if (!(event.getEntity() instanceof ServerPlayer player)
        || !(event.getTarget() instanceof Mob mob)) return;
    if (!event.getItemStack().m_150930_(Items.f_42655_) || !mob.m_6573_(player) || mob.m_21523_()) return;
    if (!(player.m_9236_() instanceof ServerLevel level) || !herdMaster(player)) return;
    int led = led(level, player);
    // Example: leading 2 gives 2 % 3 = 2, so the third animal is free; leading 3 gives 0, so the
    // fourth takes a lead.
    if (led % ANIMALS_PER_LEAD == 0) return; // this animal takes a lead as usual
    // Leashes without the lead item, so the stack is left as it was.
    mob.m_21463_(player, true);
    mob.getPersistentData().m_128379_(FREE, true); // the lead this leash drops is not spawned
    player.m_21011_(event.getHand(), true);
    // Cancelled so the ordinary interaction does not leash again or use up the lead.
    event.setCanceled(true);
    event.setCancellationResult(InteractionResult.SUCCESS);
  }

  @SubscribeEvent
  public static void onBaby(BabyEntitySpawnEvent event) {
    if (!(event.getCausedByPlayer() instanceof ServerPlayer player)
        || !(event.getParentA() instanceof Animal a) || !(event.getParentB() instanceof Animal b)
        || !(a.m_9236_() instanceof ServerLevel level)) return;
    twin(level, player, a, b);
  }

  /** Rolls the highest herd-master twin chance; on success spawns a second baby at the
      first parent. Returns the twin, or null. */
  public static AgeableMob twin(ServerLevel level, ServerPlayer player, Animal a, Animal b) {
    CompiledCharacter compiled = CharacterService.compiled(player);
    double chance = compiled.featuresOfType("pathcraft:herd_master")
        .mapToDouble(f -> f.number("twin_chance", 0.0)).max().orElse(0.0);
    // Uniform roll in [0, 1): a chance of 0.25 twins about one breeding in four. A chance of 1 or
    // more always twins.
    if (chance <= 0 || level.f_46441_.m_188500_() >= chance) return null;
    // The twin can be null; then nothing spawns and null is returned.
    AgeableMob twin = a.m_142606_(level, b);
    if (twin != null) {
      twin.m_6863_(true);
      twin.m_7678_(a.m_20185_(), a.m_20186_(), a.m_20189_(), 0, 0);
      level.m_47205_(twin);
    }
    return twin;
  }
}
