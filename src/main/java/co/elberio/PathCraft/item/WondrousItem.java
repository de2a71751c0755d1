/*
 * Curio items whose effect depends on an enhancement bonus stored on the stack through
 * Enhancement. Each item instance is bound to one Kind, which fixes its curio slot, its bonus cap,
 * a base item id and a feat string. Kind.features turns a bonus into FeatureSpec objects by
 * building JSON text and passing it to FeatureSpec.parse. The factory, the tooltip and the display
 * name all clamp the stored bonus to 1 through the Kind's cap before using it.
 */
package co.elberio.PathCraft.item;

import co.elberio.PathCraft.model.FeatureSpec;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * A wondrous item: worn in a curio slot, it grants bonuses scaled by its enhancement bonus.
 * Belts and headbands cap at +3, the cloak, ring and amulet at +5; ability items grant twice the
 * enhancement as an enhancement bonus.
 */
public final class WondrousItem extends Item implements ICurioItem {

    /**
     * Each constant carries its curio slot id (used in the tooltip's curios.identifier key), its
     * bonus cap, a base item id and a feat string. The base id and the feat string are only
     * exposed through accessors here.
     */
    public enum Kind {
        CLOAK_OF_RESISTANCE("back", 5, "minecraft:leather", "wondrous"),
        RING_OF_PROTECTION("ring", 5, "minecraft:gold_ingot", "ring"),
        AMULET_OF_NATURAL_ARMOR("necklace", 5, "minecraft:scute", "wondrous"),
        BELT_OF_GIANT_STRENGTH("belt", 3, "minecraft:rabbit_hide", "wondrous"),
        BELT_OF_INCREDIBLE_DEXTERITY("belt", 3, "minecraft:rabbit_hide", "wondrous"),
        BELT_OF_MIGHTY_CONSTITUTION("belt", 3, "minecraft:rabbit_hide", "wondrous"),
        BELT_OF_PHYSICAL_PERFECTION("belt", 3, "minecraft:rabbit_hide", "wondrous"),
        HEADBAND_OF_VAST_INTELLIGENCE("headband", 3, "minecraft:string", "wondrous"),
        HEADBAND_OF_INSPIRED_WISDOM("headband", 3, "minecraft:string", "wondrous"),
        HEADBAND_OF_ALLURING_CHARISMA("headband", 3, "minecraft:string", "wondrous"),
        HEADBAND_OF_MENTAL_SUPERIORITY("headband", 3, "minecraft:string", "wondrous");

        private final String slot;
        private final int maxBonus;
        private final String base;
        private final String feat;

        Kind(String slot, int maxBonus, String base, String feat) {
            this.slot = slot;
            this.maxBonus = maxBonus;
            this.base = base;
            this.feat = feat;
        }

        public String slot() { return slot; }
        public int maxBonus() { return maxBonus; }
        public String base() { return base; }
        public String feat() { return feat; }
        /**
         * Used both as the key into PathCraftItems.WONDROUS and inside translation keys; for
         * example, BELT_OF_GIANT_STRENGTH becomes "belt_of_giant_strength".
         */
        public String id() { return name().toLowerCase(Locale.ROOT); }

        /** The feature bundle this kind grants, at the given enhancement bonus. */
        public List<FeatureSpec> features(int bonus) {
            List<FeatureSpec> out = new ArrayList<>();
            // With bonus 3, ability becomes 6. The cloak, ring and amulet cases use `bonus`
            // directly instead.
            int ability = 2 * bonus; // Ability items grant twice the enhancement bonus.
            // Every constant has a case. Most cases add one spec, while PHYSICAL_PERFECTION and
            // MENTAL_SUPERIORITY add three specs, all with the same value.
            switch (this) {
                case CLOAK_OF_RESISTANCE -> out.add(parse(
                        "{\"type\":\"pathcraft:save_bonus\",\"save\":\"all\",\"value\":" + bonus
                                + ",\"bonus_type\":\"resistance\"}"));
                case RING_OF_PROTECTION -> out.add(parse(
                        "{\"type\":\"pathcraft:ac_bonus\",\"value\":" + bonus + ",\"bonus_type\":\"deflection\"}"));
                case AMULET_OF_NATURAL_ARMOR -> out.add(parse(
                        "{\"type\":\"pathcraft:ac_bonus\",\"value\":" + bonus
                                + ",\"bonus_type\":\"natural_armor\"}"));
                case BELT_OF_GIANT_STRENGTH -> out.add(abilityBonus("str", ability));
                case BELT_OF_INCREDIBLE_DEXTERITY -> out.add(abilityBonus("dex", ability));
                case BELT_OF_MIGHTY_CONSTITUTION -> out.add(abilityBonus("con", ability));
                case BELT_OF_PHYSICAL_PERFECTION -> {
                    out.add(abilityBonus("str", ability));
                    out.add(abilityBonus("dex", ability));
                    out.add(abilityBonus("con", ability));
                }
                case HEADBAND_OF_VAST_INTELLIGENCE -> out.add(abilityBonus("int", ability));
                case HEADBAND_OF_INSPIRED_WISDOM -> out.add(abilityBonus("wis", ability));
                case HEADBAND_OF_ALLURING_CHARISMA -> out.add(abilityBonus("cha", ability));
                case HEADBAND_OF_MENTAL_SUPERIORITY -> {
                    out.add(abilityBonus("int", ability));
                    out.add(abilityBonus("wis", ability));
                    out.add(abilityBonus("cha", ability));
                }
            }
            return out;
        }

        /**
         * The ability name is placed inside JSON quotes and the value is written as a bare JSON
         * number, so "str" with 4 becomes an enhancement-typed ability_bonus of 4 to str.
         */
        private static FeatureSpec abilityBonus(String ability, int value) {
            return parse("{\"type\":\"pathcraft:ability_bonus\",\"ability\":\"" + ability
                    + "\",\"value\":" + value + ",\"bonus_type\":\"enhancement\"}");
        }

        /**
         * Each call parses new text, so every features call builds fresh FeatureSpec objects
         * rather than reusing earlier ones.
         */
        private static FeatureSpec parse(String json) {
            return FeatureSpec.parse(JsonParser.parseString(json));
        }
    }

    /**
     * Set once at construction; `bonus`, the tooltip keys and the name all depend on it.
     */
    private final Kind kind;

    public WondrousItem(Kind kind) {
        super(new Item.Properties().m_41487_(1));
        this.kind = kind;
    }

    public Kind kind() { return kind; }

    /** The item at the given enhancement bonus, clamped between 1 and the kind's maximum. */
    public static ItemStack of(Kind kind, int bonus) {
        // The bonus is clamped before it is stored. For a belt with cap 3, a request of 7 stores 3
        // and a request of 0 stores 1.
        ItemStack stack = new ItemStack(PathCraftItems.WONDROUS.get(kind.id()).get());
        Enhancement.set(stack, Math.min(kind.maxBonus(), Math.max(1, bonus)));
        return stack;
    }

    /** The enhancement bonus carried, clamped between 1 and the kind's maximum. */
    public int bonus(ItemStack stack) {
        // The clamp is applied again on read, so the tooltip and name stay within 1 and the cap
        // whatever value Enhancement.of returns for the stack.
        return Math.min(kind.maxBonus(), Math.max(1, Enhancement.of(stack)));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The bonus is handed to the description key in two forms, "+bonus" and "+2×bonus", so
        // each kind's text can pick either one; a bonus of 2 supplies "+2" and "+4".
        int bonus = bonus(stack);
        tooltip.add(Component.m_237110_("pathcraft.wondrous." + kind.id() + ".desc",
                "+" + bonus, "+" + (2 * bonus)).m_130940_(ChatFormatting.GRAY));
        // The slot name comes from the curios translation key for the Kind's slot id.
        tooltip.add(Component.m_237110_("pathcraft.wondrous.slot",
                Component.m_237115_("curios.identifier." + kind.slot()))
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    /** Shows as "+3 Belt of Giant Strength". */
    @Override
    public Component m_7626_(ItemStack stack) {
        // Fills the "named" template with the clamped bonus and the item's own translated name.
        return Component.m_237110_("pathcraft.wondrous.named",
                "+" + bonus(stack), Component.m_237115_(m_5524_()));
    }
}
