package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.PathCraft;
import co.elberio.PathCraft.druid.WildShape;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.WeaponDef;
import co.elberio.PathCraft.rules.TwoWeaponRules;

import com.google.common.collect.Multimap;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Swings the off-hand weapon as if it were held in the main hand (the engine has no off-hand attack).
 *
 * <p>Training only decides how large a {@linkplain #penalty penalty} the wielder takes, never whether
 * off-hand swings happen.
 */
public final class TwoWeapons {
    /** Wielders whose off-hand swing is in progress. */
    private static final Set<UUID> SWINGING = new HashSet<>();

    /** {@code true} while {@code player}'s off-hand swing is in progress. */
    public static boolean swinging(Player player) {
        // Keyed by UUID, so the flag belongs to the wielder and not to one player object.
        return SWINGING.contains(player.m_20148_());
    }

    /** Game time of each wielder's last off-hand swing, used to charge the next one. */
    private static final Map<UUID, Long> LAST = new HashMap<>();

    /** The last blow a wielder landed, for {@link #note}; evicted like {@link #LAST}. */
    private record Blow(int target, boolean offHand, long time) {}

    /**
     * Holds only each wielder's latest blow; every note replaces it.
     */
    private static final Map<UUID, Blow> BLOWS = new HashMap<>();

    /** Ticks within which opposite-hand blows on the same target both land. */
    private static final int GUARD = 20;


    /**
     * An off-hand weapon that is swung at all. Bows are pulled, not swung; the off-hand must at least
     * read as a melee weapon for its strike to matter.
     */
    public static boolean swung(ItemStack stack) {
        // A weapon that lists projectiles counts as thrown, so it is not swung here even when it
        // is not a bow.
        var weapon = WeaponService.typeOf(stack);
        return weapon != null
                && !weapon.group().equals("bows")
                && !weapon.group().equals("crossbows")
                && weapon.projectiles().isEmpty();
    }

    /**
     * The attack penalty for a two-weapon blow, lowered by two-weapon training; ranged attacks take none.
     * A main-hand blow is only penalised while a swung weapon is held in the off-hand.
     */
    public static double penalty(Player player, CompiledCharacter c, WeaponDef weapon, boolean ranged, boolean offHandBlow) {
        // Ranged attacks return before training is looked up.
        if (ranged) return 0.0;
        var feature = c.featuresOfType("pathcraft:two_weapon_fighting").findAny();
        if (offHandBlow) return TwoWeaponRules.off(weapon.light(), feature.isPresent());
        var other = WeaponService.typeOf(player.m_21206_());
        // The main-hand penalty depends on whether the off-hand weapon is light, not the main-hand
        // one, and is 0 unless the off-hand is swung.
        return other == null || !swung(player.m_21206_()) ? 0.0 : TwoWeaponRules.main(other.light(), feature.isPresent());
    }

    /** {@code true} when the off-hand may strike on a plain mainhand swing. */
    public static boolean canSwing(Player player) {
        // A wild-shaped wielder never swings the off-hand, whatever it holds.
        return !player.m_5833_()
                && swung(player.m_21206_())
                && WildShape.current(player).isEmpty();
    }

    /** Whether a swing at {@code target} should be followed by an off-hand swing. */
    public static boolean claims(Player player, LivingEntity target) {
        // A wielder never claims itself as the target.
        return target != player && canSwing(player);
    }
    private TwoWeapons() {}

    /**
     * Records a landed blow; a blow from the other hand on the same target within {@link #GUARD} ticks
     * clears the target's hit cooldown so both blows land.
     */
    public static void note(ServerPlayer player, LivingEntity target, boolean offHand) {
        long now = player.m_9236_().m_46467_();
        // The new blow replaces the old one even when they don't pair, so a third blow is compared
        // only with the second.
        var last = BLOWS.put(player.m_20148_(), new Blow(target.m_19879_(), offHand, now));
        // The window is strict: a main-hand blow at tick 100 pairs with an off-hand blow up to
        // tick 119 but not at tick 120.
        if (last != null && last.target() == target.m_19879_() && last.offHand() != offHand && now - last.time() < GUARD) {
            target.f_19802_ = 0;
        }
    }

    /** Swings the off-hand weapon at {@code target}; {@code true} when it swung. */
    public static boolean swing(ServerPlayer player, LivingEntity target) {
        UUID wielder = player.m_20148_();
        // Claims is checked first so a refused swing never marks the wielder; a failed add means a
        // swing is already in progress, which stops the attack below from starting another.
        if (!claims(player, target) || !SWINGING.add(wielder)) return false;
        var mainhand = player.m_21205_();
        var offhand = player.m_21206_();
        // Both sets are read for the main-hand slot, because the off-hand weapon is about to be
        // swung from the main hand.
        Multimap<Attribute, AttributeModifier> mainModifiers = mainhand.m_41638_(EquipmentSlot.MAINHAND);
        Multimap<Attribute, AttributeModifier> offhandModifiers = offhand.m_41638_(EquipmentSlot.MAINHAND);
        AttributeMap attributes = player.m_21204_();
        Inventory inventory = player.m_150109_();
        long now = player.m_9236_().m_46467_();
        // Ticks since the last off-hand swing, capped at 1000; a first swing gets the full 1000.
        // Last swing at 500 and now 512 gives 12.
        int charge = (int) Math.min(1000L, now - LAST.getOrDefault(wielder, now - 1000));
        // Saved so the wielder's own charge survives the borrowed swing.
        int saved = ticker(player);
        try {
            // Swap modifiers and stacks so the attack sees the off-hand weapon as the main-hand
            // one.
            attributes.m_22161_(mainModifiers);
            attributes.m_22178_(offhandModifiers);
            inventory.f_35974_.set(inventory.f_35977_, offhand);
            inventory.f_35976_.set(0, mainhand);
            // Charge the swing by the time since the last off-hand swing, then attack.
            setTicker(player, charge);
            player.m_5706_(target);
        } finally {
            // Always restore: a swing that throws must not leave the wielder's inventory and attribute
            // modifiers swapped. Read the hands back rather than assuming the swap survived - a swing can
            // change the stack in a hand.
            ItemStack swungNow = inventory.f_35974_.get(inventory.f_35977_);
            ItemStack otherNow = inventory.f_35976_.get(0);
            // Undo in the reverse order of the swap.
            attributes.m_22161_(offhandModifiers);
            attributes.m_22178_(mainModifiers);
            inventory.f_35974_.set(inventory.f_35977_, otherNow);
            inventory.f_35976_.set(0, swungNow);
            setTicker(player, saved);
            // Stamped even when the attack threw, so the next charge counts from this swing.
            LAST.put(wielder, now);
            // Cleared last, so the wielder reads as swinging throughout the restore.
            SWINGING.remove(wielder);
        }
        // Show the off-hand swing.
        player.m_21011_(InteractionHand.OFF_HAND, true);
        return true;
    }

    /**
     * Drops all of a wielder's state; nothing else in this class removes entries from LAST or
     * BLOWS.
     */
    public static void forget(UUID wielder) {
        LAST.remove(wielder);
        BLOWS.remove(wielder);
        SWINGING.remove(wielder);
    }

    // The vanilla attack charge, reached by reflection; a missing or inaccessible field is tolerated.
    private static final Field TICKER =
            find("f_20922_");

    /**
     * Returns null on failure, so the ticker accessors become no-ops and the class still loads.
     */
    private static Field find(String name) {
        try {
            return ObfuscationReflectionHelper.findField(
                    LivingEntity.class, name);
        } catch (RuntimeException e) {
            PathCraft.LOGGER.warn(
                    "Two-weapon fighting cannot reach the attack charge ({}): {}", name, e.toString());
            return null;
        }
    }

    private static int ticker(Player player) {
        // Reads 0 when the field cannot be reached.
        try { return TICKER == null ? 0 : TICKER.getInt(player); } catch (ReflectiveOperationException | RuntimeException e) { return 0; }
    }

    private static void setTicker(Player player, int value) {
        // Writes nothing when the field cannot be reached.
        try { if (TICKER != null) TICKER.setInt(player, value); } catch (ReflectiveOperationException | RuntimeException ignored) { }
    }
}
