// Stand-in for Minecraft 1.20.1: Potions, the vanilla potions registered by id.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;

public class Potions {
    static {
        // The effects first, so each potion finds its effects by id.
        java.util.Objects.hashCode(net.minecraft.world.effect.MobEffects.f_19605_);
    }

    public static final Potion f_43598_ = reg("empty", new Potion(null));
    public static final Potion f_43599_ = reg("water", new Potion(null));
    /**
     * Awkward is registered before mundane and thick here, while vanilla registers empty, water,
     * mundane, thick, then awkward.
     */
    public static final Potion f_43602_ = reg("awkward", new Potion(null));

    static {
        reg("mundane", new Potion(null));
        reg("thick", new Potion(null));
        // id, base name, then effect:duration:amplifier
        for (String line : """
                night_vision - night_vision:3600:0
                long_night_vision night_vision night_vision:9600:0
                invisibility - invisibility:3600:0
                long_invisibility invisibility invisibility:9600:0
                leaping - jump_boost:3600:0
                long_leaping leaping jump_boost:9600:0
                strong_leaping leaping jump_boost:1800:1
                fire_resistance - fire_resistance:3600:0
                long_fire_resistance fire_resistance fire_resistance:9600:0
                swiftness - speed:3600:0
                long_swiftness swiftness speed:9600:0
                strong_swiftness swiftness speed:1800:1
                slowness - slowness:1800:0
                long_slowness slowness slowness:4800:0
                strong_slowness slowness slowness:400:3
                turtle_master - slowness:400:3 resistance:400:2
                long_turtle_master turtle_master slowness:800:3 resistance:800:2
                strong_turtle_master turtle_master slowness:400:5 resistance:400:3
                water_breathing - water_breathing:3600:0
                long_water_breathing water_breathing water_breathing:9600:0
                healing - instant_health:1:0
                strong_healing healing instant_health:1:1
                harming - instant_damage:1:0
                strong_harming harming instant_damage:1:1
                poison - poison:900:0
                long_poison poison poison:1800:0
                strong_poison poison poison:432:1
                regeneration - regeneration:900:0
                long_regeneration regeneration regeneration:1800:0
                strong_regeneration regeneration regeneration:450:1
                strength - strength:3600:0
                long_strength strength strength:9600:0
                strong_strength strength strength:1800:1
                weakness - weakness:1800:0
                long_weakness weakness weakness:4800:0
                luck - luck:6000:0
                slow_falling - slow_falling:1800:0
                long_slow_falling slow_falling slow_falling:4800:0
                """.strip().split("\n")) {
            String[] f = line.strip().split(" ");
            List<MobEffectInstance> effects = new ArrayList<>();
            for (int i = 2; i < f.length; i++) {
                String[] e = f[i].split(":");
                var effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("minecraft", e[0]));
                // An effect id the registry does not know is dropped, so the potion gets fewer
                // effects; vanilla refers to its effect constants directly.
                if (effect != null) effects.add(new MobEffectInstance(effect, Integer.parseInt(e[1]), Integer.parseInt(e[2])));
            }
            reg(f[0], new Potion(f[1].equals("-") ? f[0] : f[1], effects.toArray(new MobEffectInstance[0])));
        }
    }

    private static Potion reg(String id, Potion potion) {
        ForgeRegistries.POTIONS.register(new ResourceLocation("minecraft", id), potion);
        return potion;
    }
}
