// Stand-in for Minecraft 1.20.1 (with Forge): Enchantment, with its rarity, levels and costs.
package net.minecraft.world.item.enchantment;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantment {
    static {
        // The vanilla enchantments are registered as soon as enchantments are in use.
        java.util.Objects.hashCode(Enchantments.f_44985_);
    }

    public final EnchantmentCategory f_44672_;
    private final Rarity rarity;
    int maxLevel = 1;
    int minBase;
    int minPerLevel;
    /** maxCost: 'm' minCost + n, 's' 1 + 10 * level + n, 'c' the constant n. */
    char maxKind = 'm';
    int maxValue;
    boolean treasure;
    boolean curse;
    boolean discoverable = true;
    final Set<Enchantment> excluded = new HashSet<>();

    public Enchantment(Rarity rarity, EnchantmentCategory category) {
        this.rarity = rarity;
        this.f_44672_ = category;
    }

    public Rarity m_44699_() {
        return rarity;
    }

    public int m_44702_() {
        return 1;
    }

    public int m_6586_() {
        return maxLevel;
    }

    public int m_6183_(int level) {
        return minBase + minPerLevel * (level - 1);
    }

    public int m_6175_(int level) {
        return switch (maxKind) {
            case 's' -> 1 + level * 10 + maxValue;
            case 'c' -> maxValue;
            default -> m_6183_(level) + maxValue;
        };
    }

    public boolean m_6591_() {
        return treasure;
    }

    public boolean m_6589_() {
        return curse;
    }

    public boolean m_6592_() {
        return discoverable;
    }

    public final boolean m_44695_(Enchantment other) {
        return m_5975_(other) && other.m_5975_(this);
    }

    protected boolean m_5975_(Enchantment other) {
        return this != other && !excluded.contains(other);
    }

    public boolean m_6081_(ItemStack stack) {
        return f_44672_.m_7454_(stack.m_41720_());
    }

    /**
     * Forge's version asks the stack, whose item may override the answer; here only the
     * enchantment's category decides, through m_6081_.
     */
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return m_6081_(stack);
    }

    public boolean isAllowedOnBooks() {
        return true;
    }

    public String m_44704_() {
        var id = ForgeRegistries.ENCHANTMENTS.getKey(this);
        return id == null ? "enchantment.unregistered" : "enchantment." + id.m_135827_() + "." + id.m_135815_();
    }

    /** The name with its roman level, red for a curse. */
    public Component m_44700_(int level) {
        MutableComponent name = Component.m_237115_(m_44704_());
        // This reads the curse and maxLevel fields directly, so a subclass that overrides m_6589_
        // or m_6586_ does not change the name; vanilla calls those methods.
        name.m_130940_(curse ? ChatFormatting.RED : ChatFormatting.GRAY);
        if (level != 1 || maxLevel != 1) {
            name.m_130946_(" ").m_7220_(Component.m_237115_("enchantment.level." + level));
        }
        return name;
    }

    public enum Rarity {
        COMMON(10), UNCOMMON(5), RARE(2), VERY_RARE(1);

        private final int weight;

        Rarity(int weight) {
            this.weight = weight;
        }

        public int m_44716_() {
            return weight;
        }
    }

    /** Books take every enchantment; for the table, the item's own enchantability decides elsewhere. */
    static boolean isBook(ItemStack stack) {
        return stack.m_150930_(Items.f_42517_);
    }
}
