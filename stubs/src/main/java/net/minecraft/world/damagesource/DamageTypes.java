// Stand-in for Minecraft 1.20.1: DamageTypes, the keys of the vanilla damage types; each type is registered
// under its key in the damage-type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class DamageTypes {
    public static final ResourceKey<DamageType> f_268464_ = register("player_attack", "player", 0.1F);
    public static final ResourceKey<DamageType> f_268566_ = register("mob_attack", "mob", 0.1F);
    public static final ResourceKey<DamageType> f_268511_ = register("mob_attack_no_aggro", "mob", 0.1F);
    public static final ResourceKey<DamageType> f_268576_ = register("fly_into_wall", "flyIntoWall", 0.0F);
    public static final ResourceKey<DamageType> f_268469_ = register("sweet_berry_bush", "sweetBerryBush", 0.1F);
    static final ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0F);
    static final ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill", 0.0F);
    static final ResourceKey<DamageType> MAGIC = register("magic", "magic", 0.0F);
    static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic", 0.0F);
    static final ResourceKey<DamageType> WITHER = register("wither", "wither", 0.0F);
    static final ResourceKey<DamageType> DRY_OUT = register("dry_out", "dryout", 0.1F);
    static final ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire", 0.0F);

    static {
        for (String[] t : new String[][] {{"in_fire", "inFire"}, {"lava", "lava"}, {"drown", "drown"},
                {"starve", "starve"}, {"fall", "fall"}, {"cactus", "cactus"}, {"arrow", "arrow"}, {"trident", "trident"},
                {"thrown", "thrown"}, {"mob_projectile", "mob"}, {"fireball", "fireball"}, {"explosion", "explosion"},
                {"player_explosion", "explosion.player"}, {"lightning_bolt", "lightningBolt"}, {"freeze", "freeze"},
                {"out_of_world", "outOfWorld"}, {"sonic_boom", "sonic_boom"}, {"thorns", "thorns"}})
            register(t[0], t[1], 0.1F);
    }

    private static ResourceKey<DamageType> register(String id, String msgId, float exhaustion) {
        ResourceLocation rl = new ResourceLocation("minecraft", id);
        ForgeRegistries.byKey(Registries.f_268580_).register(rl, new DamageType(msgId, exhaustion));
        return ResourceKey.m_135785_(Registries.f_268580_, rl);
    }
}
