package co.elberio.PathCraft.attribute;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Vanilla attributes that publish the character level, the body and hitbox
 * scales and the challenge rating, so that anything reading attributes can see
 * them without depending on the character model.
 */
public final class PathCraftAttributes {

    /**
     * Attributes in this register exist only once register(modBus) has added it to the mod bus;
     * the "pathcraft" namespace prefixes every id below.
     */
    public static final DeferredRegister<Attribute> ATTRIBUTES =
        DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "pathcraft");

    /**
     * The character level, exposed publicly. Mirrored from the character model
     * by {@link #mirrorCharacterLevel}.
     */
    public static final RegistryObject<Attribute> CHARACTER_LEVEL = ATTRIBUTES.register("character_level",
        () -> new RangedAttribute("attribute.name.pathcraft.character_level", 0.0, 0.0, 1024.0)
            .m_22084_(true));

    /**
     * The character's body scale. 1.0 = normal, ranging from 0.1 to 2.0.
     */
    public static final RegistryObject<Attribute> BODY_SCALE = ATTRIBUTES.register("body_scale",
        () -> new RangedAttribute("attribute.name.pathcraft.body_scale", 1.0, 0.1, 2.0)
            .m_22084_(true));

    /**
     * The hitbox scale alone. 1.0 = normal, ranging from 0.1 to 2.0.
     */
    public static final RegistryObject<Attribute> HITBOX_SCALE = ATTRIBUTES.register("hitbox_scale",
        () -> new RangedAttribute("attribute.name.pathcraft.hitbox_scale", 1.0, 0.1, 2.0)
            .m_22084_(true));

    /**
     * A creature's challenge rating, published on non-player entities.
     */
    public static final RegistryObject<Attribute> CHALLENGE_RATING = ATTRIBUTES.register("challenge_rating",
        () -> new RangedAttribute("attribute.name.pathcraft.challenge_rating", 0.0, 0.0, 1024.0)
            .m_22084_(true));

    /**
     * Call once, with the mod event bus, before registries are built: it hooks up the deferred
     * register and both attribute-adding listeners.
     */
    public static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        modBus.addListener(PathCraftAttributes::addToPlayers);
        modBus.addListener(PathCraftAttributes::addToAllTypes);
    }

    /**
     * Adds the challenge rating to every living entity type, so that
     * {@link #publishChallengeRating} can set it on any creature.
     */
    private static void addToAllTypes(EntityAttributeModificationEvent event) {
        for (EntityType<? extends LivingEntity> type : event.getTypes()) {
            // Adds the attribute only where the type does not already carry it, so running twice
            // adds nothing more.
            if (!event.has(type, CHALLENGE_RATING.get())) {
                event.add(type, CHALLENGE_RATING.get());
            }
        }
    }

    /**
     * Publish a creature's challenge rating as the attribute's base value.
     * Server side only; players are skipped.
     */
    public static void publishChallengeRating(LivingEntity entity, double challengeRating) {
        // Returns at once on the client side and for players, so only the server ever writes this
        // base value.
        if (entity.m_9236_().f_46443_ || entity instanceof Player) return;
        AttributeInstance instance = entity.m_21051_(CHALLENGE_RATING.get());
        // Writes only when the value changes; a missing instance (type never given the attribute)
        // is skipped silently.
        if (instance != null && instance.m_22115_() != challengeRating) {
            instance.m_22100_(challengeRating);
        }
    }

    /** A creature's published challenge rating — 0 when the attribute is missing. */
    public static double publishedChallengeRating(LivingEntity entity) {
        AttributeInstance instance = entity.m_21051_(CHALLENGE_RATING.get());
        return instance == null ? 0.0 : instance.m_22115_();
    }

    /**
     * Adds the character level and the size attributes to the player type, so
     * every player carries a modifiable instance of each.
     */
    private static void addToPlayers(EntityAttributeModificationEvent event) {
        if (!event.has(EntityType.f_20532_, CHARACTER_LEVEL.get())) {
            event.add(EntityType.f_20532_, CHARACTER_LEVEL.get());
        }
        for (RegistryObject<Attribute> size : List.of(BODY_SCALE, HITBOX_SCALE)) {
            if (!event.has(EntityType.f_20532_, size.get())) {
                event.add(EntityType.f_20532_, size.get());
            }
        }
    }

    /**
     * Mirror the character level out to the attribute's base value.
     */
    public static void mirrorCharacterLevel(Player player, int characterLevel) {
        AttributeInstance instance = player.m_21051_(CHARACTER_LEVEL.get());
        // The int level widens to double for the comparison, so level 5 equals a base of 5.0 and
        // writes nothing.
        if (instance != null && instance.m_22115_() != characterLevel) {
            instance.m_22100_(characterLevel);
        }
    }

    /**
     * The mirrored level, truncated to an int; 0 when the player lacks the attribute.
     */
    public static int mirroredCharacterLevel(Player player) {
        AttributeInstance instance = player.m_21051_(CHARACTER_LEVEL.get());
        return instance == null ? 0 : (int) instance.m_22115_();
    }

    private PathCraftAttributes() {}
}
