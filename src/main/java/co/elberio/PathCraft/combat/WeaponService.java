package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.druid.WildShape;
import co.elberio.PathCraft.item.Enhancement;
import co.elberio.PathCraft.item.ItemAbilities;
import co.elberio.PathCraft.item.Masterwork;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.WeaponDef;
import co.elberio.PathCraft.monk.Monk;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Resolves which weapon definition an item or an attack uses, matched by item id or item tag against the
 * weapon data, and what that weapon brings to a strike.
 */
public final class WeaponService {
    private WeaponService() {}

    /**
     * What a weapon contributes to a strike: its {@link WeaponDef}, the damage-reduction tags it bypasses
     * (its own damage types plus the silver/adamantine/magic tags its material and enhancement confer),
     * whether it is masterwork, its enhancement bonus and its item abilities.
     */
    public record Used(WeaponDef def, Set<String> bypasses, boolean masterwork, int enhancement,
                       List<FeatureSpec> abilities) {
        /**
         * Not masterwork, enhancement 0, no abilities.
         */
        public Used(WeaponDef def, Set<String> bypasses) { this(def, bypasses, false, 0, List.of()); }
    }

    /** {@code true} when the item is a recognised weapon. */
    public static boolean isWeapon(ItemStack stack) {
        return typeOf(stack) != null;
    }

    /**
     * The concrete weapon the item is, or {@code null} when it matches none or only the unarmed fallback,
     * so a bare fist is never treated as a wielded weapon.
     */
    public static WeaponDef typeOf(ItemStack stack) {
        var weapon = match(stack);
        return weapon == null || weapon.fallback() ? null : weapon;
    }

    /** The {@link Used} the item confers, or {@code null} when it is not a weapon. */
    public static Used ofItem(ItemStack stack) {
        WeaponDef def = typeOf(stack);
        return def == null ? null : used(def, stack);
    }

    /**
     * The {@link Used} behind an attack: a thrown trident, or for an arrow its thrown weapon, else a held
     * bow or crossbow, else the plain bow. A wild-shaped player strikes unarmed; otherwise the main-hand
     * weapon is used, falling back to the unarmed strike, with ki for an empty-handed monk.
     */
    public static Used of(LivingEntity attacker, DamageSource source) {
        // Checked before the arrow branch, because a thrown trident is also an AbstractArrow.
        if (source != null && source.m_7640_() instanceof ThrownTrident)
            return used(byItemId("minecraft:trident"), ItemStack.f_41583_);
        if (source != null && source.m_7640_() instanceof AbstractArrow arrow) {
            var thrown = thrownWeapon(arrow);
            if (thrown != null) return used(thrown, ItemStack.f_41583_);
            // The main hand is tried before the off hand, and a bow or crossbow in either hand
            // counts.
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack held = attacker.m_21120_(hand);
                var weapon = match(held);
                // match, not typeOf: a bow listed only under the fallback weapon still resolves
                // here.
                if (weapon != null && (weapon.group().equals("bows") || weapon.group().equals("crossbows")))
                    return used(weapon, held);
            }
            // With no item listed as minecraft:bow in the data, this resolves to the unarmed
            // fallback.
            return used(byItemId("minecraft:bow"), ItemStack.f_41583_);
        }
        // A wild-shaped player attacks with natural weapons, never with held gear.
        if (attacker instanceof Player shaped
                && WildShape.current(shaped).isPresent())
            return used(fallback(), ItemStack.f_41583_);
        ItemStack held = attacker.m_21205_();
        var carried = match(held);
        // match, not typeOf: a held item listed under the fallback weapon resolves to that weapon
        // with its own stack.
        if (carried != null) return used(carried, held);
        Used unarmed = used(fallback(), ItemStack.f_41583_);
        // Ki is added only for an empty hand; a held item that matches no weapon strikes unarmed
        // without ki.
        return attacker instanceof Player player && held.m_41619_()
                ? Monk.withKi(player, unarmed) : unarmed;
    }

    /**
     * The {@link Used} weapon for {@code def} wielded as {@code stack}: its type bypass tags plus the
     * silver/adamantine/magic tags its material ({@linkplain #materials}) and enhancement confer, the
     * masterwork flag, and its enhancement bonus. Shared by {@link #ofItem} and {@link #of}.
     */
    private static Used used(WeaponDef def, ItemStack stack) {
        // Copied so adding material and magic tags never changes the definition's own set.
        Set<String> bypasses = new HashSet<>(def.damageTypes());
        bypasses.addAll(materials(stack));
        int enhancement = Enhancement.of(stack);
        // A magic enhancement bypasses magic damage reduction.
        if (co.elberio.PathCraft.rules.Enhancement.magic(enhancement)) bypasses.add("magic");
        var abilities = ItemAbilities.features(stack);
        // A defending weapon adds no enhancement bonus to its attacks.
        if (ItemAbilities.has(abilities, "pathcraft:defending")) enhancement = 0;
        return new Used(def, bypasses, Masterwork.is(stack), enhancement, abilities);
    }

    /**
     * The first weapon in data order with a matching item wins, including one marked as fallback.
     */
    static WeaponDef match(ItemStack stack) {
        if (stack.m_41619_()) return null;
        for (WeaponDef weapon : PathCraftData.weapons()) {
            for (String item : weapon.items()) if (matches(stack, item)) return weapon;
        }
        return null;
    }

    private static boolean matches(ItemStack stack, String item) {
        if (item.startsWith("#")) {
            // A "#" entry names an item tag; an id that fails to parse matches nothing.
            var id = ResourceLocation.m_135820_(item.substring(1));
            return id != null && stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, id));
        }
        // Otherwise the registry id must equal the entry exactly, e.g. "minecraft:bow".
        var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.toString().equals(item);
    }

    /**
     * {@code true} when this source's direct entity is a thrown trident or the projectile of a weapon
     * configured as thrown.
     */
    public static boolean thrown(DamageSource source) {
        // A trident counts as thrown even when no weapon lists its projectile.
        return source != null && source.m_7640_() != null
                && (source.m_7640_() instanceof ThrownTrident
                        || thrownWeapon(source.m_7640_()) != null);
    }

    /**
     * The thrown {@link WeaponDef} a projectile's own entity type belongs to, by id or entity-type tag, or
     * {@code null}.
     */
    private static WeaponDef thrownWeapon(Entity projectile) {
        // The first weapon in data order whose projectile entry matches wins.
        EntityType<?> type = projectile.m_6095_();
        var id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        for (WeaponDef weapon : PathCraftData.weapons()) {
            for (String entry : weapon.projectiles()) {
                if (entry.startsWith("#")) {
                    var tag = ResourceLocation.m_135820_(entry.substring(1));
                    if (tag != null && type.m_204039_(TagKey.m_203882_(
                            Registries.f_256939_, tag))) return weapon;
                } else if (id != null && id.toString().equals(entry)) {
                    return weapon;
                }
            }
        }
        return null;
    }

    /** The weapon whose listed item is {@code itemId}, else the fallback. */
    private static WeaponDef byItemId(String itemId) {
        // Compares plain item ids only; "#" tag entries never match here.
        for (WeaponDef weapon : PathCraftData.weapons()) {
            if (weapon.items().contains(itemId)) return weapon;
        }
        return fallback();
    }

    /**
     * The unarmed strike: the weapon the data marks as fallback, else a built-in one when the data
     * declares none.
     */
    private static WeaponDef fallback() {
        for (WeaponDef weapon : PathCraftData.weapons()) {
            if (weapon.fallback()) return weapon;
        }
        // Built anew on each call when the data marks no fallback.
        return new WeaponDef("pathcraft:builtin_unarmed", List.of(), "natural", "simple",
                Set.of("bludgeoning"), 1, 2, true);
    }

    /**
     * The material tags conferred by a wielded item's tool tier: gold (or a tier repaired with gold ingots)
     * counts as silver, netherite (or a tier repaired with netherite ingots) as adamantine; anything else
     * confers none.
     */
    static Set<String> materials(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof TieredItem tiered) {
            Tier tier = tiered.m_43314_();
            // Gold is checked first, so a tier repaired with either ingot counts as silver before
            // adamantine.
            if (tier == Tiers.GOLD || mendedWith(tier, Items.f_42417_)) return Set.of("silver");
            if (tier == Tiers.NETHERITE || mendedWith(tier, Items.f_42418_)) return Set.of("adamantine");
        }
        return Set.of();
    }

    private static boolean mendedWith(Tier tier, Item ingot) {
        // A repair ingredient that throws counts as not repaired with this ingot.
        try { return tier.m_6282_().test(new ItemStack(ingot)); }
        catch (RuntimeException ignored) { return false; }
    }
}
