// Stand-in for Minecraft 1.20.1: SoundEvents, the vanilla sounds the mod names (sounds are never played here,
// so each is registered under its field name).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11671_ = reg("f_11671_");
    public static final SoundEvent f_11678_ = reg("f_11678_");
    public static final SoundEvent f_11699_ = reg("f_11699_");
    public static final SoundEvent f_11736_ = reg("f_11736_");
    public static final SoundEvent f_11739_ = reg("f_11739_");
    public static final SoundEvent f_11748_ = reg("f_11748_");
    public static final SoundEvent f_11757_ = reg("f_11757_");
    public static final SoundEvent f_11772_ = reg("f_11772_");
    public static final SoundEvent f_11778_ = reg("f_11778_");
    public static final SoundEvent f_11841_ = reg("f_11841_");
    public static final SoundEvent f_11862_ = reg("f_11862_");
    public static final SoundEvent f_11874_ = reg("f_11874_");
    public static final SoundEvent f_11887_ = reg("f_11887_");
    public static final SoundEvent f_11912_ = reg("f_11912_");
    public static final SoundEvent f_11913_ = reg("f_11913_");
    public static final SoundEvent f_11914_ = reg("f_11914_");
    public static final SoundEvent f_11937_ = reg("f_11937_");
    public static final SoundEvent f_11939_ = reg("f_11939_");
    public static final SoundEvent f_11940_ = reg("f_11940_");
    public static final SoundEvent f_11941_ = reg("f_11941_");
    public static final SoundEvent f_11942_ = reg("f_11942_");
    public static final SoundEvent f_11967_ = reg("f_11967_");
    public static final SoundEvent f_11983_ = reg("f_11983_");
    public static final SoundEvent f_11993_ = reg("f_11993_");
    public static final SoundEvent f_12011_ = reg("f_12011_");
    public static final SoundEvent f_12012_ = reg("f_12012_");
    public static final SoundEvent f_12024_ = reg("f_12024_");
    public static final SoundEvent f_12052_ = reg("f_12052_");
    public static final SoundEvent f_12054_ = reg("f_12054_");
    public static final SoundEvent f_12055_ = reg("f_12055_");
    public static final SoundEvent f_12056_ = reg("f_12056_");
    public static final SoundEvent f_12089_ = reg("f_12089_");
    public static final SoundEvent f_12090_ = reg("f_12090_");
    public static final Holder.Reference<SoundEvent> f_12210_ = holder("f_12210_");
    public static final Holder.Reference<SoundEvent> f_12214_ = holder("f_12214_");
    public static final SoundEvent f_12230_ = reg("f_12230_");
    public static final SoundEvent f_12275_ = reg("f_12275_");
    public static final SoundEvent f_12288_ = reg("f_12288_");
    public static final SoundEvent f_12313_ = reg("f_12313_");
    public static final SoundEvent f_12314_ = reg("f_12314_");
    public static final SoundEvent f_12346_ = reg("f_12346_");
    public static final SoundEvent f_12388_ = reg("f_12388_");
    public static final SoundEvent f_12392_ = reg("f_12392_");
    public static final SoundEvent f_12404_ = reg("f_12404_");
    public static final SoundEvent f_12437_ = reg("f_12437_");
    public static final SoundEvent f_12442_ = reg("f_12442_");
    public static final SoundEvent f_12447_ = reg("f_12447_");
    public static final SoundEvent f_12490_ = reg("f_12490_");
    public static final SoundEvent f_12507_ = reg("f_12507_");
    public static final SoundEvent f_12521_ = reg("f_12521_");
    public static final SoundEvent f_12525_ = reg("f_12525_");
    public static final SoundEvent f_12555_ = reg("f_12555_");
    public static final SoundEvent f_12556_ = reg("f_12556_");
    public static final SoundEvent f_12571_ = reg("f_12571_");
    public static final SoundEvent f_12642_ = reg("f_12642_");
    public static final SoundEvent f_144048_ = reg("f_144048_");
    public static final SoundEvent f_144205_ = reg("f_144205_");
    public static final SoundEvent f_144213_ = reg("f_144213_");
    public static final SoundEvent f_144242_ = reg("f_144242_");
    public static final SoundEvent f_144243_ = reg("f_144243_");
    public static final SoundEvent f_215711_ = reg("f_215711_");
    public static final SoundEvent f_276532_ = reg("f_276532_");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = reg("amethyst_block_chime");
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = reg("chorus_fruit_teleport");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = reg("enchantment_table_use");
    public static final SoundEvent ENDER_EYE_LAUNCH = reg("ender_eye_launch");
    public static final SoundEvent GLASS_BREAK = reg("glass_break");
    public static final SoundEvent PORTAL_TRAVEL = reg("portal_travel");

    private static SoundEvent reg(String id) {
        SoundEvent sound = SoundEvent.m_262824_(new ResourceLocation("minecraft", id));
        net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS.register(sound.m_11660_(), sound);
        return sound;
    }

    private static Holder.Reference<SoundEvent> holder(String id) {
        SoundEvent sound = reg(id);
        return new Holder.Reference<>(ResourceKey.m_135785_(
                net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS.getRegistryKey(), sound.m_11660_()), sound);
    }
}
