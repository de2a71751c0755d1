// Stand-in for Minecraft Forge 47 (1.20.1): ForgeMod, Forge's own attributes (swim speed, block and entity reach).
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    public static final RegistryObject<Attribute> SWIM_SPEED = attribute("swim_speed", 1.0D);
    public static final RegistryObject<Attribute> BLOCK_REACH = attribute("block_reach", 4.5D);
    public static final RegistryObject<Attribute> ENTITY_REACH = attribute("entity_reach", 3.0D);

    /**
     * Registration happens at class load, not through Forge's DeferredRegister, and Forge's other
     * attributes, such as gravity, are absent.
     */
    private static RegistryObject<Attribute> attribute(String name, double defaultValue) {
        ResourceLocation id = new ResourceLocation("forge", name);
        ForgeRegistries.ATTRIBUTES.register(id, new net.minecraft.world.entity.ai.attributes.RangedAttribute("forge." + name, defaultValue, 0.0D, 1024.0D));
        return RegistryObject.create(id, ForgeRegistries.ATTRIBUTES);
    }
}
