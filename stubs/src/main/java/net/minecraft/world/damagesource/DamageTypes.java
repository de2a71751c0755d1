// Stand-in for Minecraft 1.20.1: DamageTypes, the keys of the vanilla damage types; each type is registered
// under its key in the damage-type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Loading this class registers every type into a Forge registry. In the game these are plain keys,
 * and the types live in each world's data-driven registry with exhaustion and scaling as well as
 * the message id.
 */
public class DamageTypes {
    public static final ResourceKey<DamageType> f_268464_ = register("player_attack", "player");
    public static final ResourceKey<DamageType> f_268566_ = register("mob_attack", "mob");
    public static final ResourceKey<DamageType> f_268511_ = register("mob_attack_no_aggro", "mob");
    public static final ResourceKey<DamageType> f_268576_ = register("fly_into_wall", "flyIntoWall");
    public static final ResourceKey<DamageType> f_268469_ = register("sweet_berry_bush", "sweetBerryBush");
    static final ResourceKey<DamageType> GENERIC = register("generic", "generic");
    static final ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill");
    static final ResourceKey<DamageType> MAGIC = register("magic", "magic");
    static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic");
    static final ResourceKey<DamageType> WITHER = register("wither", "wither");
    static final ResourceKey<DamageType> DRY_OUT = register("dry_out", "dryout");
    static final ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire");

    static {
        for (String[] t : new String[][] {{"in_fire", "inFire"}, {"lava", "lava"}, {"drown", "drown"},
                {"starve", "starve"}, {"fall", "fall"}, {"cactus", "cactus"}, {"arrow", "arrow"}, {"trident", "trident"},
                {"thrown", "thrown"}, {"mob_projectile", "mob"}, {"fireball", "fireball"}, {"explosion", "explosion"},
                {"player_explosion", "explosion.player"}, {"lightning_bolt", "lightningBolt"}, {"freeze", "freeze"},
                {"out_of_world", "outOfWorld"}, {"sonic_boom", "sonic_boom"}, {"thorns", "thorns"}, {"dragon_breath", "dragonBreath"}})
            register(t[0], t[1]);
    }

    private static ResourceKey<DamageType> register(String id, String msgId) {
        ResourceLocation rl = new ResourceLocation("minecraft", id);
        ForgeRegistries.byKey(Registries.f_268580_).register(rl, new DamageType(msgId));
        return ResourceKey.m_135785_(Registries.f_268580_, rl);
    }
}
