// Stand-in for Minecraft 1.20.1 (with Forge): EnchantmentHelper, reading and writing a stack's enchantments.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {
    public static CompoundTag m_182443_(ResourceLocation id, int level) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", String.valueOf(id));
        tag.m_128376_("lvl", (short) level);
        return tag;
    }

    public static void m_182440_(CompoundTag tag, int level) {
        tag.m_128376_("lvl", (short) level);
    }

    public static int m_182438_(CompoundTag tag) {
        return Math.max(0, Math.min(255, tag.m_128451_("lvl")));
    }

    public static ResourceLocation m_182446_(CompoundTag tag) {
        return ResourceLocation.m_135820_(tag.m_128461_("id"));
    }

    public static ResourceLocation m_182432_(Enchantment enchantment) {
        return ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
    }

    /** The level of the enchantment on the stack (not counting a book's stored ones). */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        // Forge's version asks the stack, which lets its item report another level; this one reads
        // only the Enchantments tag, as getTagEnchantmentLevel does.
        if (stack.m_41619_()) return 0;
        ResourceLocation id = m_182432_(enchantment);
        for (Tag t : stack.m_41785_()) {
            CompoundTag entry = (CompoundTag) t;
            if (id != null && id.equals(m_182446_(entry))) return m_182438_(entry);
        }
        return 0;
    }

    public static int getTagEnchantmentLevel(Enchantment enchantment, ItemStack stack) {
        return m_44843_(enchantment, stack);
    }

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        return m_44882_(stack.m_150930_(Items.f_42690_) ? EnchantedBookItem.m_41163_(stack) : stack.m_41785_());
    }

    public static Map<Enchantment, Integer> m_44882_(ListTag list) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        for (Tag t : list) {
            CompoundTag entry = (CompoundTag) t;
            ResourceLocation id = m_182446_(entry);
            Enchantment enchantment = id == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(id);
            if (enchantment != null) out.put(enchantment, m_182438_(entry));
        }
        return out;
    }

    /** Replaces the stack's enchantments (a book's stored ones) with the map's. */
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        boolean book = stack.m_150930_(Items.f_42690_);
        for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
            if (e.getKey() == null) continue;
            list.add(m_182443_(m_182432_(e.getKey()), e.getValue()));
        }
        // For a book, vanilla merges each entry into the stored list rather than replacing it, and
        // an empty map removes only the Enchantments key; here the stored list is replaced or
        // removed.
        String key = book ? EnchantedBookItem.f_150830_ : "Enchantments";
        if (list.isEmpty()) stack.m_41749_(key);
        else stack.m_41784_().m_128365_(key, list);
    }

    public static int m_44904_(ItemStack rod) {
        return m_44843_(Enchantments.LUCK_OF_THE_SEA, rod);
    }

    public static int m_44916_(ItemStack rod) {
        return m_44843_(Enchantments.LURE, rod);
    }

    public static float m_220302_(LivingEntity entity) {
        return m_44843_(Enchantments.SWIFT_SNEAK, entity.m_6844_(EquipmentSlot.LEGS)) * 0.15F;
    }

    /** Sharpness against anything, Smite against the undead, Bane against arthropods. */
    public static float m_44833_(ItemStack stack, MobType type) {
        // Vanilla sums the damage bonus of every enchantment on the stack; here only these three
        // count, so any other enchantment adds nothing.
        float bonus = 0.0F;
        int sharpness = m_44843_(Enchantments.SHARPNESS, stack);
        if (sharpness > 0) bonus += 1.0F + 0.5F * (sharpness - 1);
        if (type == MobType.f_21641_) bonus += 2.5F * m_44843_(Enchantments.SMITE, stack);
        if (type == MobType.f_21642_) bonus += 2.5F * m_44843_(Enchantments.BANE_OF_ARTHROPODS, stack);
        return bonus;
    }

    /** The enchanting table's level cost for a slot (0-2) with this many bookshelves. */
    public static int m_220287_(RandomSource random, int slot, int bookshelves, ItemStack stack) {
        if (stack.m_41720_().m_6473_() <= 0) return 0;
        bookshelves = Math.min(bookshelves, 15);
        int cost = random.m_188503_(8) + 1 + (bookshelves >> 1) + random.m_188503_(bookshelves + 1);
        if (slot == 0) return Math.max(cost / 3, 1);
        return slot == 1 ? cost * 2 / 3 + 1 : Math.max(cost, bookshelves * 2);
    }

    /** Picks the enchantments the table gives for a level, as vanilla draws them. */
    public static List<EnchantmentInstance> m_220297_(RandomSource random, ItemStack stack, int level, boolean treasure) {
        List<EnchantmentInstance> out = new ArrayList<>();
        int value = stack.m_41720_().m_6473_();
        if (value <= 0) return out;
        level += 1 + random.m_188503_(value / 4 + 1) + random.m_188503_(value / 4 + 1);
        float spread = (random.m_188501_() + random.m_188501_() - 1.0F) * 0.15F;
        level = Math.max(1, Math.round(level + level * spread));
        List<EnchantmentInstance> available = m_44817_(level, stack, treasure);
        if (available.isEmpty()) return out;
        out.add(pick(random, available));
        while (random.m_188503_(50) <= level) {
            EnchantmentInstance last = out.get(out.size() - 1);
            available.removeIf(i -> !last.f_44947_.m_44695_(i.f_44947_));
            if (available.isEmpty()) break;
            out.add(pick(random, available));
            level /= 2;
        }
        return out;
    }

    /** Every enchantment (at its highest fitting level) the table may give for this cost. */
    public static List<EnchantmentInstance> m_44817_(int level, ItemStack stack, boolean treasure) {
        List<EnchantmentInstance> out = new ArrayList<>();
        boolean book = Enchantment.isBook(stack);
        for (Enchantment e : ForgeRegistries.ENCHANTMENTS.getValues()) {
            if ((e.m_6591_() && !treasure) || !e.m_6592_()) continue;
            if (!e.canApplyAtEnchantingTable(stack) && !(book && e.isAllowedOnBooks())) continue;
            for (int l = e.m_6586_(); l >= e.m_44702_(); l--) {
                if (level >= e.m_6183_(l) && level <= e.m_6175_(l)) {
                    out.add(new EnchantmentInstance(e, l));
                    break;
                }
            }
        }
        return out;
    }

    private static EnchantmentInstance pick(RandomSource random, List<EnchantmentInstance> from) {
        int total = from.stream().mapToInt(i -> i.f_44947_.m_44699_().m_44716_()).sum();
        int roll = random.m_188503_(total);
        for (EnchantmentInstance i : from) {
            roll -= i.f_44947_.m_44699_().m_44716_();
            if (roll < 0) return i;
        }
        return from.get(from.size() - 1);
    }
}
