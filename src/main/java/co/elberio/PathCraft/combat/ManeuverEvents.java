package co.elberio.PathCraft.combat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** World events for combat maneuvers: a tripped entity can't jump until its trip lapses. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class ManeuverEvents {
  /** Trip: a jump attempt while `Maneuvers.TRIPPED` is still running cuts off whatever vertical
   *  motion there is — never upward. */
  @SubscribeEvent
  public static void onJump(LivingEvent.LivingJumpEvent event) {
    LivingEntity entity = event.getEntity();
    if (entity.m_9236_().f_46443_
        || !entity.getPersistentData().m_128441_(Maneuvers.TRIPPED)) return;
    // The stored value is the first tick when jumping is allowed again. Tripped at tick 1000 for
    // 60 ticks stores 1060, so a jump at 1059 is cut and a jump at 1060 removes the key.
    if (entity.m_9236_().m_46467_() < entity.getPersistentData().m_128454_(Maneuvers.TRIPPED)) {
      Vec3 motion = entity.m_20184_();
      // Taking the min with 0 keeps falling motion and drops only the upward part.
      entity.m_20334_(motion.f_82479_, Math.min(0, motion.f_82480_), motion.f_82481_);
    } else entity.getPersistentData().m_128473_(Maneuvers.TRIPPED); // prune once it lapses
  }

  private ManeuverEvents() {}
}
