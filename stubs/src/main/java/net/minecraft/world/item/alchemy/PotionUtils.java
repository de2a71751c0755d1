// Stand-in for Minecraft 1.20.1: PotionUtils, a stack's potion and custom effects (tags Potion, CustomPotionEffects).
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class PotionUtils {
    public static Potion m_43579_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        ResourceLocation id = tag == null ? null : ResourceLocation.m_135820_(tag.m_128461_("Potion"));
        Potion potion = id == null ? null : ForgeRegistries.POTIONS.getValue(id);
        return potion == null ? Potions.f_43598_ : potion;
    }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        ResourceLocation id = ForgeRegistries.POTIONS.getKey(potion);
        if (potion == Potions.f_43598_ || id == null) stack.m_41749_("Potion");
        else stack.m_41784_().m_128359_("Potion", id.toString());
        return stack;
    }

    /** The potion's effects, then the stack's custom ones. */
    public static List<MobEffectInstance> m_43547_(ItemStack stack) {
        List<MobEffectInstance> out = new ArrayList<>(m_43579_(stack).m_43488_());
        out.addAll(m_43571_(stack));
        return out;
    }

    public static List<MobEffectInstance> m_43571_(ItemStack stack) {
        List<MobEffectInstance> out = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return out;
        for (Tag t : tag.m_128437_("CustomPotionEffects", 10)) {
            CompoundTag e = (CompoundTag) t;
            ResourceLocation id = ResourceLocation.m_135820_(e.m_128461_("forge:id"));
            MobEffect effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
            // Only forge:id, Duration and Amplifier are read; the Ambient, ShowParticles and
            // ShowIcon keys that Minecraft also loads are ignored.
            if (effect != null) out.add(new MobEffectInstance(effect, e.m_128451_("Duration"), e.m_128445_("Amplifier")));
        }
        return out;
    }

    public static ItemStack m_43552_(ItemStack stack, Collection<MobEffectInstance> effects) {
        if (effects.isEmpty()) return stack;
        CompoundTag tag = stack.m_41784_();
        ListTag list = tag.m_128437_("CustomPotionEffects", 10);
        for (MobEffectInstance effect : effects) {
            CompoundTag e = new CompoundTag();
            // Only the id, amplifier and duration are stored; Minecraft also writes the ambient,
            // particle and icon flags.
            e.m_128359_("forge:id", String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_())));
            e.m_128344_("Amplifier", (byte) effect.m_19564_());
            e.m_128405_("Duration", effect.m_19557_());
            list.add(e);
        }
        tag.m_128365_("CustomPotionEffects", list);
        return stack;
    }

    /** Effect colours mixed by amplifier; the water colour for none. */
    public static int m_43564_(Collection<MobEffectInstance> effects) {
        if (effects.isEmpty()) return 0x385DC6;
        float r = 0, g = 0, b = 0;
        int weight = 0;
        for (MobEffectInstance effect : effects) {
            if (!effect.m_19572_()) continue;
            int color = effect.m_19544_().m_19484_();
            int w = effect.m_19564_() + 1;
            r += w * (color >> 16 & 255) / 255.0F;
            g += w * (color >> 8 & 255) / 255.0F;
            b += w * (color & 255) / 255.0F;
            weight += w;
        }
        if (weight == 0) return 0;
        return (int) (r / weight * 255.0F) << 16 | (int) (g / weight * 255.0F) << 8 | (int) (b / weight * 255.0F);
    }

    public static int m_43575_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_("CustomPotionColor", 99)) return tag.m_128451_("CustomPotionColor");
        return m_43579_(stack) == Potions.f_43598_ ? 0xF800F8 : m_43564_(m_43547_(stack));
    }
}
