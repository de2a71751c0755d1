// Stand-in for Minecraft 1.20.1: ParticleTypes, the vanilla particles the mod names, registered under minecraft ids.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = reg("flame");
    public static final SimpleParticleType FLAME = f_123744_;
    public static final SimpleParticleType f_123745_ = reg("soul_fire_flame");
    public static final SimpleParticleType f_123746_ = reg("soul");
    public static final SimpleParticleType f_123748_ = reg("happy_villager");
    public static final SimpleParticleType HAPPY_VILLAGER = f_123748_;
    public static final SimpleParticleType f_123750_ = reg("heart");
    public static final SimpleParticleType HEART = f_123750_;
    public static final SimpleParticleType f_123753_ = reg("item_slime");
    public static final SimpleParticleType f_123755_ = reg("effect");
    public static final SimpleParticleType EFFECT = f_123755_;
    public static final SimpleParticleType f_123756_ = reg("firework");
    public static final SimpleParticleType FIREWORK = f_123756_;
    public static final SimpleParticleType f_123758_ = reg("note");
    public static final SimpleParticleType NOTE = f_123758_;
    public static final SimpleParticleType f_123759_ = reg("poof");
    public static final SimpleParticleType POOF = f_123759_;
    public static final SimpleParticleType f_123760_ = reg("portal");
    public static final SimpleParticleType PORTAL = f_123760_;
    public static final SimpleParticleType f_123762_ = reg("smoke");
    public static final SimpleParticleType SMOKE = f_123762_;
    public static final SimpleParticleType f_123771_ = reg("witch");
    public static final SimpleParticleType WITCH = f_123771_;
    public static final SimpleParticleType f_123772_ = reg("splash");
    public static final SimpleParticleType SPLASH = f_123772_;
    public static final SimpleParticleType f_123792_ = reg("angry_villager");
    public static final SimpleParticleType ANGRY_VILLAGER = f_123792_;
    public static final SimpleParticleType f_123796_ = reg("cloud");
    public static final SimpleParticleType CLOUD = f_123796_;
    public static final SimpleParticleType f_123797_ = reg("crit");
    public static final SimpleParticleType CRIT = f_123797_;
    public static final SimpleParticleType f_123798_ = reg("damage_indicator");
    public static final SimpleParticleType DAMAGE_INDICATOR = f_123798_;
    public static final SimpleParticleType f_123808_ = reg("enchanted_hit");
    public static final SimpleParticleType ENCHANTED_HIT = f_123808_;
    public static final SimpleParticleType f_123809_ = reg("enchant");
    public static final SimpleParticleType ENCHANT = f_123809_;
    public static final SimpleParticleType f_123810_ = reg("end_rod");
    public static final SimpleParticleType END_ROD = f_123810_;
    public static final SimpleParticleType f_123812_ = reg("explosion_emitter");
    public static final SimpleParticleType EXPLOSION_EMITTER = f_123812_;
    public static final SimpleParticleType f_123813_ = reg("explosion");
    public static final SimpleParticleType EXPLOSION = f_123813_;
    public static final SimpleParticleType f_175821_ = reg("snowflake");
    public static final SimpleParticleType SNOWFLAKE = f_175821_;
    public static final SimpleParticleType f_175828_ = reg("wax_off");
    public static final SimpleParticleType WAX_OFF = f_175828_;
    public static final SimpleParticleType f_175830_ = reg("electric_spark");
    public static final SimpleParticleType ELECTRIC_SPARK = f_175830_;
    public static final SimpleParticleType f_175834_ = reg("glow");
    public static final SimpleParticleType GLOW = f_175834_;
    public static final SimpleParticleType f_235898_ = reg("sculk_soul");
    public static final SimpleParticleType SCULK_SOUL = f_235898_;
    public static final SimpleParticleType f_235902_ = reg("sonic_boom");
    public static final SimpleParticleType SONIC_BOOM = f_235902_;
    public static final SimpleParticleType FLASH = reg("flash");
    public static final SimpleParticleType SPIT = reg("spit");
    public static final SimpleParticleType WAX_ON = reg("wax_on");

    /**
     * Each type is made with no override-limiter flag, though Minecraft sets that flag per type.
     * It is registered here through the Forge particle registry under a minecraft id, whereas
     * Minecraft registers it in its own built-in particle registry.
     */
    private static SimpleParticleType reg(String id) {
        SimpleParticleType type = new SimpleParticleType();
        net.minecraftforge.registries.ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }
}
