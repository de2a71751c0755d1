// Stand-in for Minecraft 1.20.1: Potion, a registered potion kind with its effects.
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;

public class Potion {
    static {
        // The vanilla potions are registered as soon as potions are in use.
        java.util.Objects.hashCode(Potions.f_43598_);
    }

    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(String name, MobEffectInstance... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    /** The translation key: prefix + the potion's name (its base name for long_/strong_ kinds). */
    public String m_43492_(String prefix) {
        if (name != null) return prefix + name;
        var id = ForgeRegistries.POTIONS.getKey(this);
        return prefix + (id == null ? "empty" : id.m_135815_());
    }

    public List<MobEffectInstance> m_43488_() {
        return effects;
    }
}
