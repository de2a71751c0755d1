package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.ToggleService;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.MobStatService;
import co.elberio.PathCraft.data.MobStatsEntry;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.WeaponBonuses;
import co.elberio.PathCraft.party.Teamwork;
import co.elberio.PathCraft.rules.ManeuverRules;

import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Combat maneuvers as active actions: with a maneuver toggled on, a sneaking player attempts it
 * against the target. The attacker's CMB (plus feature bonuses) is contested against the
 * defender's CMD (a player's compiled CMD, or a mob's from its stat block) using
 * `contestBounds`.
 */
public final class Maneuvers {
  /** The first maneuver the player both has available and has toggled on. */
  public static Optional<ManeuverRules.Kind> active(ServerPlayer player) {
    List<String> have = ToggleService.available(player);
    Set<String> on = CharacterEvents.of(player).toggles();
    // Enum order decides which maneuver runs when several are toggled on.
    for (ManeuverRules.Kind kind : ManeuverRules.Kind.values())
      if (have.contains(kind.key()) && on.contains(kind.key())) return Optional.of(kind);
    return Optional.empty();
  }

  /** CMD of a player, or of a mob that has stat data; empty otherwise. */
  public static OptionalDouble cmd(LivingEntity target) { return cmd(target, null); }

  /** CMD against a specific maneuver — a player also gets their CMD bonus for that kind. */
  public static OptionalDouble cmd(LivingEntity target, ManeuverRules.Kind kind) {
    // A player's CMD adds teamwork and the per-maneuver bonus. cmd(target) passes null and skips
    // the latter.
    if (target instanceof ServerPlayer player)
      return OptionalDouble.of(CharacterService.compiled(player).core().cmd()
          + Teamwork.cmdBonus(player) + (kind == null ? 0 : kindBonus(
              CharacterService.compiled(player), kind.key())));
    // Mobs are looked up by registry id. A type with no stat entry has no CMD, so no maneuver can
    // be attempted on it.
    ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
    Optional<MobStatsEntry> entry =
        id == null ? Optional.empty() : PathCraftData.mobStats(id);
    return entry.map(e -> OptionalDouble.of(MobStatService.blockOf(target, e).cmd()))
        .orElse(OptionalDouble.empty());
  }

  /** The outcome of a maneuver attempt: the kind, its success chance, and whether it worked. */
  public record Attempt(ManeuverRules.Kind kind, double p, boolean worked) {}

  /**
   * Attempt the active maneuver against the target: applies its effect on success and messages
   * the attacker. Returns empty when the player isn't sneaking, the target is dead, no maneuver is
   * active, or the target has no CMD.
   */
  public static Optional<Attempt> attempt(ServerPlayer player, LivingEntity target) {
    if (!player.m_6144_() || !target.m_6084_()) return Optional.empty();
    Optional<ManeuverRules.Kind> kind = active(player);
    // CMD is only looked up once a maneuver is active.
    OptionalDouble cmd = kind.isPresent() ? cmd(target, kind.get()) : OptionalDouble.empty();
    if (kind.isEmpty() || cmd.isEmpty()) return Optional.empty();
    CompiledCharacter compiled = CharacterService.compiled(player);
    double p = ManeuverRules.fraction(compiled.core().cmb() + cmbBonus(compiled, kind.get().key()),
        cmd.getAsDouble(), PathCraftConfig.contestBounds());
    // apply runs only when the roll succeeds. The attacker gets a message either way.
    boolean worked = ManeuverRules.works(kind.get(), p) && apply(player, target, kind.get(), p);
    Attempt result = new Attempt(kind.get(), p, worked);
    tell(player, target, result);
    return Optional.of(result);
  }

  /** Whether the player has mastery of the weapon they hold. */
  public static boolean masters(ServerPlayer player) {
    return WeaponBonuses.mastery(CharacterService.compiled(player),
        WeaponService.of(player, null).def());
  }

  /** Applies the maneuver's effect; returns whether it took hold. */
  static boolean apply(ServerPlayer player, LivingEntity target, ManeuverRules.Kind kind, double p) {
    long now = target.m_9236_().m_46467_();
    switch (kind) {
      case BULL_RUSH -> {
        // (x, z) points from the target toward the player; knockback pushes against that
        // direction, away from the player.
        target.m_147240_(ManeuverRules.knockback(p),
            player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
        return true;
      }
      case TRIP -> {
        int ticks = ManeuverRules.tripTicks(p);
        // The amplifier is fixed at 3; only the duration scales with p.
        target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, ticks, 3, false, true, true), player);
        // This uses the TRIPPED key shared with ManeuverEvents, which blocks jumps until this tick
        // and prunes the key afterwards.
        target.getPersistentData().m_128356_(TRIPPED, now + ticks); // no jumping until then
        // A zero-tick trip counts as failed, though the effect and key are still written.
        return ticks > 0;
      }
      case GRAPPLE -> {
        // The duration is fixed at two seconds. Only the amplifier scales with p.
        target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, ManeuverRules.GRAPPLE_TICKS,
            ManeuverRules.grappleAmplifier(p), false, true, true), player);
        return true;
      }
      case DISARM -> {
        ItemStack held = target.m_21205_();
        if (held.m_41619_()) return false;
        // a master of the wielded weapon holds on
        if (target instanceof ServerPlayer master && masters(master)) return false;
        // The stack is dropped before the main hand is cleared.
        target.m_19983_(held.m_41777_()); // the foe drops its weapon at its feet
        target.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        return true;
      }
      case SUNDER -> {
        boolean any = false;
        // Only armor slots are hit; held items are never sundered.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
          ItemStack piece = target.m_6844_(slot);
          if (piece.m_41619_() || !piece.m_41763_()) continue;
          // Each piece loses a quarter of its max durability, at least 1. A piece with 400 loses
          // 100, one with 3 loses 1, and one with 1 rounds to 0 and is raised to 1.
          piece.m_41622_(Math.max(1, (int) Math.round(piece.m_41776_() * ManeuverRules.SUNDER_FRACTION)), target,
              e -> e.m_21166_(slot));
          any = true;
        }
        // Fails when no worn piece could take damage.
        return any;
      }
      default -> { return false; }
    }
  }

  /** CMB-roll bonus for the kind from owned features: `pathcraft:cmb_bonus`. */
  public static double cmbBonus(CompiledCharacter c, String kind) {
    // All matching features stack, and one lacking a value adds 0. A feature counts only if its
    // maneuvers list names the kind.
    return c.featuresOfType("pathcraft:cmb_bonus")
        .filter(f -> f.strings("maneuvers").contains(kind))
        .mapToDouble(f -> f.number("value", 0)).sum();
  }

  /** CMD bonus for the kind from owned features: `pathcraft:cmd_bonus`. */
  public static double kindBonus(CompiledCharacter c, String kind) {
    // Same stacking rule as cmbBonus.
    return c.featuresOfType("pathcraft:cmd_bonus")
        .filter(f -> f.strings("maneuvers").contains(kind))
        .mapToDouble(f -> f.number("value", 0)).sum();
  }

  /**
   * Stored in the target's persistent data and read by ManeuverEvents.
   */
  public static final String TRIPPED = "pathcraft_tripped_until"; // game-time tick

  private static void tell(ServerPlayer player, LivingEntity target, Attempt result) {
    // For example, a p of 0.675 shows as 68%.
    int percent = (int) Math.round(result.p() * 100);
    Component name = ToggleService.name(result.kind().key());
    player.m_5661_(Component.m_237110_(result.worked()
            ? "pathcraft.maneuver.worked" : "pathcraft.maneuver.failed", name, percent)
        .m_130940_(result.worked() ? ChatFormatting.GOLD : ChatFormatting.GRAY), true);
    // Particles appear only on success.
    if (result.worked() && target.m_9236_() instanceof ServerLevel level)
      level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
          target.m_20186_() + target.m_20206_() / 2, target.m_20189_(), 8, 0.3, 0.3, 0.3, 0.1);
  }

  private Maneuvers() {}
}
