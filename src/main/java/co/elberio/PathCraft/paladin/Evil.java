package co.elberio.PathCraft.paladin;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** What counts as evil: the 'evil' entity tag, Forge's bosses tag, and the undead, illager and
 *  dragon creature types. */
public final class Evil {

    public static final TagKey<EntityType<?>> TAG =
            TagKey.m_203882_(Registries.f_256939_, new net.minecraft.resources.ResourceLocation(
                    "pathcraft", "evil"));

    /** Forge's own bosses tag. */
    public static final TagKey<EntityType<?>> BOSSES =
            TagKey.m_203882_(Registries.f_256939_, new net.minecraft.resources.ResourceLocation("forge", "bosses"));

    private Evil() {}

    /** The creature's creature types (an unmapped mob has none). */
    private static java.util.List<net.minecraft.resources.ResourceLocation> types(LivingEntity creature) {
        net.minecraft.resources.ResourceLocation id =
                net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(creature.m_6095_());
        // A type with no registry key, or with no mob stats, has no creature types.
        return id == null ? java.util.List.of() : co.elberio.PathCraft.data.PathCraftData.mobStats(id)
                .map(co.elberio.PathCraft.data.MobStatsEntry::creatureTypes).orElse(java.util.List.of());
    }

    private static boolean has(LivingEntity creature, String type) {
        return types(creature).stream().anyMatch(t -> t.toString().equals(type));
    }

    /**
     * Any one test suffices. A mob with no mob stats can only be evil through the two tags.
     */
    public static boolean is(LivingEntity creature) {
        return creature.m_6095_().m_204039_(TAG) || creature.m_6095_().m_204039_(BOSSES)
                || has(creature, "pathcraft:undead") || has(creature, "pathcraft:illager")
                || has(creature, "pathcraft:dragon");
    }

    /** Creatures that count double: undead, dragons, and outsiders carrying the evil tag. */
    public static boolean doubled(LivingEntity creature) {
        // Bosses never count double. Outsiders count double only when they also carry the evil
        // tag.
        return has(creature, "pathcraft:undead") || has(creature, "pathcraft:dragon")
                || (has(creature, "pathcraft:outsider") && creature.m_6095_().m_204039_(TAG));
    }
}
