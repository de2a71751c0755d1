// Stand-in for Minecraft 1.20.1: EntityDataSerializers, the value kinds the mod's synced fields use.
package net.minecraft.network.syncher;

/**
 * These are empty instances; Minecraft's serializers write and read values.
 */
public class EntityDataSerializers {
    /** BYTE */
    public static final EntityDataSerializer<Byte> f_135027_ = new EntityDataSerializer<>() {};
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {};
    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() {};
}
