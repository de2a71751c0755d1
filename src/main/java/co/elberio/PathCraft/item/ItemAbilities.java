package co.elberio.PathCraft.item;

import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.ItemAbilityDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;

/**
 * Magic abilities on weapon and armor stacks. A stack can carry several item ability definitions;
 * their ids live in an NBT string list and their mechanical features are read from the data.
 */
public final class ItemAbilities {

    /**
     * Stacks keep their ability ids under this key, so renaming it drops every ability already
     * saved on existing stacks.
     */
    public static final String TAG = "pathcraft:abilities";

    private ItemAbilities() {}

    /** Bonus attack, flat damage and energy damage an item's features add against a target. */
    public record Versus(double attack, double flat, double energy) {
        /**
         * Shared zero result, returned whenever no feature adds anything.
         */
        public static final Versus NONE = new Versus(0, 0, 0);
    }

    /** The stored definition ids (empty when none). */
    public static List<String> ids(ItemStack stack) {
        List<String> ids = new ArrayList<>();
        // Empty stacks, stacks with no tag, and a key holding anything other than a string list
        // all give an empty list rather than an error.
        if (!stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128425_(TAG, 9)) {
            // The stored order is kept. Ids are deduplicated only by add, so a list written
            // elsewhere could yield the same id twice.
            for (Tag t : stack.m_41783_().m_128437_(TAG, 8)) ids.add(t.m_7916_());
        }
        return ids;
    }

    /** The resolved definitions (unknown ids drop out). */
    public static List<ItemAbilityDef> defs(ItemStack stack) {
        List<ItemAbilityDef> defs = new ArrayList<>();
        // Ids with no definition in the data are skipped but stay on the stack, so they come back
        // if the definition returns.
        for (String id : ids(stack)) PathCraftData.itemAbility(id).ifPresent(defs::add);
        return defs;
    }

    /** Every mechanical feature spec the stack carries. */
    public static List<FeatureSpec> features(ItemStack stack) {
        List<FeatureSpec> f = new ArrayList<>();
        defs(stack).forEach(d -> f.addAll(d.features()));
        return f;
    }

    /** Whether the definition matches the item kind (weapon, bow or crossbow, armor). */
    public static boolean fits(ItemStack stack, ItemAbilityDef def) {
        // A definition may name several kinds and matching any one is enough. The "bow" kind also
        // covers crossbows.
        return (def.appliesTo().contains("weapon") && Masterwork.isWeapon(stack))
                || (def.appliesTo().contains("bow") && (stack.m_41720_() instanceof BowItem
                        || stack.m_41720_() instanceof CrossbowItem))
                || (def.appliesTo().contains("armor") && stack.m_41720_() instanceof ArmorItem);
    }

    /** Adds the ability id if the definition exists, fits the item and isn't there yet. */
    public static boolean add(ItemStack stack, String abilityId) {
        Optional<ItemAbilityDef> def = PathCraftData.itemAbility(abilityId);
        // Rejecting an id that is already present keeps each ability at most once per stack.
        if (def.isEmpty() || !fits(stack, def.get()) || ids(stack).contains(abilityId)) return false;
        CompoundTag tag = stack.m_41784_();
        // The stored list is reused so earlier ids survive. Writing it back covers the case where
        // a fresh list was made.
        ListTag list = tag.m_128425_(TAG, 9) ? tag.m_128437_(TAG, 8) : new ListTag();
        list.add(StringTag.m_129297_(abilityId));
        tag.m_128365_(TAG, list);
        return true;
    }

    public static void clear(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        tag.m_128473_(TAG);
        // Once nothing else is left, the tag is removed, so the stack ends up untagged like a
        // fresh item.
        if (tag.m_128456_()) stack.m_41751_(null);
    }

    /** The bonus the features add against {@code target}: energy dice averages, skipping fire
     *  against fire-immune targets and cold against freeze-immune ones, plus dice and
     *  enhancement on attack and flat damage from matching versus features. */
    public static Versus against(List<FeatureSpec> features, LivingEntity target) {
        double attack = 0, flat = 0, energy = 0;
        for (FeatureSpec f : features) {
            if (f.is("pathcraft:weapon_energy")) {
                String type = f.string("damage_type").orElse("");
                // Fire energy is skipped for fire-immune targets and cold energy for targets in
                // the freeze-immune entity tag. Every other damage type always counts.
                boolean immune = (type.equals("fire") && target.m_5825_())
                        || (type.equals("cold") && target.m_6095_().m_204039_(EntityTypeTags.f_144294_));
                if (!immune) energy += f.number("dice_average", 0);
            } else if (f.is("pathcraft:weapon_versus") && versus(f, target)) {
                // A matching versus feature adds its enhancement to both attack and flat damage.
                // For example, enhancement 2 with dice average 3.5 gives attack +2, flat +2 and
                // energy +3.5.
                energy += f.number("dice_average", 0);
                attack += f.number("enhancement", 0);
                flat += f.number("enhancement", 0);
            }
        }
        // A missing number counts as 0, so features without values contribute nothing.
        if (attack == 0 && flat == 0 && energy == 0) return Versus.NONE;
        return new Versus(attack, flat, energy);
    }

    private static boolean versus(FeatureSpec f, LivingEntity target) {
        EntityType<?> type = target.m_6095_();
        // When both are set, entity_tag takes priority over creature_type.
        if (f.string("entity_tag").isPresent()) {
            // A tag name that cannot be parsed simply fails to match instead of throwing.
            ResourceLocation id = ResourceLocation.m_135820_(f.string("entity_tag").get());
            return id != null && type.m_204039_(TagKey.m_203882_(Registries.f_256939_, id));
        }
        if (f.string("creature_type").isPresent()) {
            // The creature type maps to a tag under the mod namespace. For example, "undead"
            // becomes pathcraft:creature_type/undead.
            return type.m_204039_(TagKey.m_203882_(Registries.f_256939_,
                    new ResourceLocation("pathcraft", "creature_type/" + f.string("creature_type").get())));
        }
        // A versus feature that names neither key never applies.
        return false;
    }

    /** Whether any feature of this type is among the set. */
    public static boolean has(List<FeatureSpec> features, String featureType) {
        return features.stream().anyMatch(f -> f.is(featureType));
    }

    /** The mechanical features of the worn armor pieces. */
    public static List<FeatureSpec> worn(Player player) {
        List<FeatureSpec> features = new ArrayList<>();
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack piece = player.m_6844_(slot);
            // Empty slots and untagged pieces are skipped, since they cannot carry ability ids.
            if (!piece.m_41619_() && piece.m_41782_()) features.addAll(features(piece));
        }
        return features;
    }

    /** Worn fortification percent as a fraction (highest of the set). */
    public static double fortification(Player player) {
        // Fortification from several pieces does not stack; the highest wins. For example, 25 and
        // 75 percent give 0.75.
        return worn(player).stream().filter(f -> f.is("pathcraft:fortification"))
                .mapToDouble(f -> f.number("percent", 0) / 100).max().orElse(0);
    }

    /** Worn spell resistance value (highest of the set). */
    public static int spellResistance(Player player) {
        // The highest value among the worn pieces counts, not their sum. Pieces without a value
        // count as 0.
        return worn(player).stream().filter(f -> f.is("pathcraft:spell_resistance"))
                .mapToInt(f -> f.integer("value", 0)).max().orElse(0);
    }

    /** AC bonus from a defending main-hand item: its enhancement. */
    public static int defendingAc(ItemStack mainHand) {
        // Without a defending feature the bonus is 0, whatever the item's enhancement.
        return has(features(mainHand), "pathcraft:defending") ? Enhancement.of(mainHand) : 0;
    }
}
