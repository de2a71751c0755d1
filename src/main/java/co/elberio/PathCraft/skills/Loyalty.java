package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Loyal animals. A beastmaster binds one of their own tamed animals by feeding it while
 * sneaking. When a loyal animal dies it returns to its owner a game day later, at most
 * once a week; a due return waits until the owner is online.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Loyalty {
  /** Game time between a loyal animal's death and its return. */
  public static final long RETURN_TICKS = 24000L;
  /** Least game time between two returns of the same animal. */
  public static final long WEEK_TICKS = 24000L * 7;

  /**
   * Holds a random id of its own; the entity UUID is dropped on return, so this id is what
   * survives it.
   */
  private static final String LOYAL = "pathcraft_loyal";
  // Identity, gear, position and bodily state the returning animal does not keep.
  private static final String[] NOT_RESTORED = {"UUID", "Items", "SaddleItem", "ArmorItem", "ArmorItems",
      "HandItems", "Inventory", "Leash", "Passengers", "Pos", "Motion", "Health",
      "DeathTime", "HurtTime", "HurtByTimestamp", "Fire", "Air", "FallDistance",
      "OnGround", "ActiveEffects", "Brain", "AbsorptionAmount"};

  private Loyalty() {}

  /** The owner of a tamed animal or horse, or null. */
  public static UUID ownerOf(Entity animal) {
    if (animal instanceof TamableAnimal tamable && tamable.m_21824_()) return tamable.m_21805_();
    if (animal instanceof AbstractHorse horse && horse.m_30614_()) return horse.m_21805_();
    return null;
  }

  public static boolean loyal(Entity animal) {
    return animal.getPersistentData().m_128403_(LOYAL);
  }

  public static boolean able(ServerPlayer player) {
    return CharacterService.compiled(player).featuresOfType("pathcraft:beastmaster")
        .findAny().isPresent();
  }

  /** Marks the player's own animal as loyal; true when it was bound. */
  public static boolean bind(ServerPlayer player, Entity animal) {
    // An animal with no owner gives null, which never equals the player's UUID.
    if (!player.m_20148_().equals(ownerOf(animal))) return false;
    if (loyal(animal) || !able(player)) return false;
    // Persistent data is not in NOT_RESTORED, so this mark returns with the animal and it stays
    // loyal.
    animal.getPersistentData().m_128362_(LOYAL, UUID.randomUUID());
    if (animal.m_9236_() instanceof ServerLevel level) {
      level.m_8767_(ParticleTypes.f_123750_, animal.m_20185_(), animal.m_20186_()
          + animal.m_20206_() + 0.2, animal.m_20189_(), 7, 0.4, 0.3, 0.4, 0.02);
      level.m_5594_(null, animal.m_20183_(), SoundEvents.f_12275_,
          SoundSource.NEUTRAL, 0.4F, 1.6F);
    }
    player.m_5661_(Component.m_237110_("pathcraft.loyal.bound",
        new Object[] {animal.m_5446_()}), true);
    return true;
  }

  /**
   * A sneaking main-hand click with the item binds the animal. High priority, so that a
   * successful bind is handled before the ordinary interaction.
   */
  @SubscribeEvent(priority = EventPriority.HIGH)
  public static void onFeed(PlayerInteractEvent.EntityInteract event) {
    if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_6144_()
        || !event.getItemStack().m_150930_(Items.f_42436_)
        || event.getHand() != InteractionHand.MAIN_HAND) return;
    if (bind(player, event.getTarget())) {
      if (!player.m_150110_().f_35937_) event.getItemStack().m_41774_(1);
      event.setCanceled(true);
      event.setCancellationResult(InteractionResult.SUCCESS);
    }
  }

  /** Save data the animal returns with: its saved self without the NOT_RESTORED keys. */
  static CompoundTag kept(LivingEntity animal) {
    CompoundTag tag = new CompoundTag();
    animal.m_20240_(tag);
    for (String key : NOT_RESTORED) {
      tag.m_128473_(key);
    }
    // Only the attributes' base values return. Their modifiers go, as the effects that set some of
    // them were stripped.
    for (Tag attribute : tag.m_128437_("Attributes", 10)) {
      ((CompoundTag) attribute).m_128473_("Modifiers");
    }
    // The saved tag has no type id; it is added so the animal can be rebuilt from the tag alone.
    tag.m_128359_("id", String.valueOf(EntityType.m_20613_(animal.m_6095_())));
    return tag;
  }

  /** Records a loyal animal's death; true when it will return. */
  public static boolean died(ServerLevel level, LivingEntity animal) {
    UUID owner = ownerOf(animal);
    if (owner == null || !loyal(animal)) return false;
    UUID loyal = animal.getPersistentData().m_128342_(LOYAL);
    LoyalRecords records = LoyalRecords.get(level.m_7654_());
    // Taken from the same level as the tick's clock, so due and now are comparable.
    long now = level.m_7654_().m_129783_().m_46467_();
    ServerPlayer player = level.m_7654_().m_6846_().m_11259_(owner);
    // Example: dying 100000 ticks after the last return gives 100000 < 168000, so no return. A
    // never-revived animal always passes.
    boolean comes = now - records.lastRevived(loyal) >= WEEK_TICKS;
    if (comes) {
      // A fresh death replaces any older pending record for the same animal.
      records.add(new LoyalRecords.Pending(owner, loyal, kept(animal), now + RETURN_TICKS));
    }
    if (player != null) {
      player.m_5661_(Component.m_237110_(comes ? "pathcraft.loyal.will_return"
          : "pathcraft.loyal.too_soon", new Object[] {animal.m_5446_()}), true);
    }
    return comes;
  }

  @SubscribeEvent
  public static void onDeath(LivingDeathEvent event) {
    if (!(event.getEntity().m_9236_() instanceof ServerLevel level) || level.f_46443_) return;
    died(level, event.getEntity());
  }

  /** Spawns the animal at the owner's respawn point if they set one, else beside them. */
  public static Entity revive(MinecraftServer server, LoyalRecords records,
      LoyalRecords.Pending pending, ServerPlayer owner) {
    ServerPlayer home = owner;
    // Uses the respawn dimension when a respawn point is set. If that level is missing, it falls
    // back to the owner's own level and position.
    ServerLevel level = server.m_129880_(home.m_8961_() != null ? home.m_8963_() : home.m_9236_().m_46472_());
    // One block above the respawn position.
    BlockPos at = home.m_8961_() != null ? home.m_8961_().m_7494_() : home.m_20183_();
    if (level == null) { level = home.m_284548_(); at = home.m_20183_(); }
    // Works on a copy so the stored record stays untouched.
    CompoundTag tag = pending.animal().m_6426_();
    Entity animal = EntityType.m_20645_(tag, level, e -> e);
    // Dropped so a record that can never spawn is not retried every tick.
    if (animal == null) { records.remove(pending); return null; } // type no longer exists
    animal.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
        level.f_46441_.m_188501_() * 360, 0);
    if (animal instanceof LivingEntity living) {
      // Health was stripped from the tag, so the animal comes back at full health.
      living.m_21153_(living.m_21233_());
    }
    level.m_7967_(animal);
    // The week is counted from the return, not from the death.
    records.revivedAt(pending.loyal(), server.m_129783_().m_46467_());
    records.remove(pending);
    owner.m_5661_(Component.m_237110_("pathcraft.loyal.returned",
        new Object[] {animal.m_5446_()}), true);
    return animal;
  }

  /** Returns the due animals whose owners are online.
      Returns revivals performed. */
  public static int tick(MinecraftServer server, long now,
      Function<UUID, ServerPlayer> owners) {
    LoyalRecords records = LoyalRecords.get(server);
    int home = 0;
    for (LoyalRecords.Pending pending : records.waiting()) {
      // A ready record whose owner is offline waits (waiting() is a snapshot; remove below
      // does not disturb it).
      ServerPlayer owner = pending.due() <= now ? owners.apply(pending.owner()) : null;
      if (owner != null && revive(server, records, pending, owner) != null) home++;
    }
    return home;
  }

  /** Every two seconds. */
  @SubscribeEvent
  public static void onServerTick(TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END
        || event.getServer().m_129921_() % 40 != 0) return;
    tick(event.getServer(), event.getServer().m_129783_().m_46467_(),
        id -> event.getServer().m_6846_().m_11259_(id));
  }
}
