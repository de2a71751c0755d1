// Stand-in for Minecraft 1.20.1: EntityType, a registered kind of entity with its factory, category and size.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;
        private boolean serialize = true;
        private int trackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory; this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }
        /** sized */
        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        /** noSave */
        public Builder<T> m_20716_() { serialize = false; return this; }
        /** fireImmune */
        public Builder<T> m_20719_() { fireImmune = true; return this; }
        /** clientTrackingRange */
        public Builder<T> m_20702_(int range) { trackingRange = range; return this; }
        /** updateInterval */
        public Builder<T> m_20717_(int interval) { updateInterval = interval; return this; }
        /** build */
        public EntityType<T> m_20712_(String id) {
            // The id is not used here; vanilla build passes it to the data fixer's type lookup
            // when the type is saved.
            return new EntityType<>(factory, category, dimensions, fireImmune, serialize, trackingRange, updateInterval);
        }
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean serialize;
    private final int trackingRange;
    private final int updateInterval;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
                      boolean serialize, int trackingRange, int updateInterval) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.serialize = serialize;
        this.trackingRange = trackingRange;
        this.updateInterval = updateInterval;
    }

    /**
     * Vanilla base attributes of the living types: max health, movement speed, attack damage, armour, follow range,
     * and, for the horse kinds, jump strength.
     */
    private static final java.util.Map<String, double[]> LIVING = new java.util.HashMap<>();
    static {
        // Every id in the animal, creature and monster groups below shares one fallback row,
        // unlike vanilla, where each mob has its own values: a chicken gets 10 max health here
        // against vanilla's 4, and a ghast 20 against 10.
        double[] zombie = {20, 0.23, 3, 2, 35}, skeleton = {20, 0.25, 2, 0, 16}, animal = {10, 0.25, 0, 0, 16},
            monster = {20, 0.25, 3, 0, 16}, creature = {10, 0.25, 0, 0, 16};
        for (String id : new String[] {"zombie", "husk", "drowned", "zombie_villager"}) LIVING.put(id, zombie);
        for (String id : new String[] {"skeleton", "stray", "creeper"}) LIVING.put(id, skeleton);
        LIVING.put("wither_skeleton", new double[] {20, 0.25, 4, 0, 16});
        LIVING.put("zombified_piglin", new double[] {20, 0.23, 5, 2, 35});
        LIVING.put("piglin", new double[] {16, 0.35, 5, 0, 16});
        LIVING.put("piglin_brute", new double[] {50, 0.35, 7, 0, 16});
        LIVING.put("warden", new double[] {500, 0.3, 30, 0, 24});
        LIVING.put("villager", new double[] {20, 0.5, 0, 0, 48});
        LIVING.put("wandering_trader", new double[] {20, 0.5, 0, 0, 16});
        LIVING.put("wolf", new double[] {8, 0.3, 2, 0, 16});
        LIVING.put("cat", new double[] {10, 0.3, 3, 0, 16});
        LIVING.put("parrot", new double[] {6, 0.2, 0, 0, 16});
        LIVING.put("fox", new double[] {10, 0.3, 2, 0, 32});
        LIVING.put("allay", new double[] {20, 0.1, 2, 0, 48});
        LIVING.put("horse", new double[] {10, 0.25, 0, 0, 16, 0.7});
        LIVING.put("animal", animal);
        LIVING.put("monster", monster);
        LIVING.put("creature", creature);
    }

    // ---- vanilla types the mod names (more are registered below without a field) ----
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> f_20529_ = vanilla("armor_stand", net.minecraft.world.entity.decoration.ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F);
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20501_ = vanilla("zombie", net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    /**
     * Husk and drowned build plain Zombie instances here, not their own vanilla subclasses; the
     * same holds for the types built as Plain mobs.
     */
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20458_ = vanilla("husk", net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20562_ = vanilla("drowned", net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<net.minecraft.world.entity.monster.ZombieVillager> f_20530_ = vanilla("zombie_villager", net.minecraft.world.entity.monster.ZombieVillager::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Plain.Monster> f_20524_ = vanilla("skeleton", Plain.Monster::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Plain.Monster> f_20481_ = vanilla("stray", Plain.Monster::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Plain.Monster> f_20497_ = vanilla("wither_skeleton", Plain.Monster::new, MobCategory.MONSTER, 0.7F, 2.4F, true);
    public static final EntityType<net.minecraft.world.entity.monster.Creeper> f_20558_ = vanilla("creeper", net.minecraft.world.entity.monster.Creeper::new, MobCategory.MONSTER, 0.6F, 1.7F);
    public static final EntityType<net.minecraft.world.entity.monster.piglin.Piglin> f_20511_ = vanilla("piglin", net.minecraft.world.entity.monster.piglin.Piglin::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Plain.Monster> f_20512_ = vanilla("piglin_brute", Plain.Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Plain.Monster> f_20531_ = vanilla("zombified_piglin", Plain.Monster::new, MobCategory.MONSTER, 0.6F, 1.95F, true);

    static {
        net.minecraft.world.entity.ai.attributes.DefaultAttributes.put(f_20532_, net.minecraft.world.entity.player.Player.m_36340_().m_22265_());
        net.minecraft.world.entity.ai.attributes.DefaultAttributes.put(f_20529_, LivingEntity.m_21183_().m_22265_());
        EntityType.<net.minecraft.world.entity.item.ItemEntity>vanilla("item", net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
        EntityType.<ExperienceOrb>vanilla("experience_orb", ExperienceOrb::new, MobCategory.MISC, 0.5F, 0.5F);
        EntityType.<AreaEffectCloud>vanilla("area_effect_cloud", AreaEffectCloud::new, MobCategory.MISC, 6.0F, 0.5F);
        EntityType.<net.minecraft.world.entity.item.PrimedTnt>vanilla("tnt", net.minecraft.world.entity.item.PrimedTnt::new, MobCategory.MISC, 0.98F, 0.98F);
        vanilla("firework_rocket", net.minecraft.world.entity.projectile.FireworkRocketEntity::new, MobCategory.MISC, 0.25F, 0.25F);
        vanilla("arrow", Plain.Arrow::new, MobCategory.MISC, 0.5F, 0.5F);
        vanilla("trident", net.minecraft.world.entity.projectile.ThrownTrident::new, MobCategory.MISC, 0.5F, 0.5F);
        vanilla("potion", net.minecraft.world.entity.projectile.ThrownPotion::new, MobCategory.MISC, 0.25F, 0.25F);
        vanilla("fishing_bobber", null, MobCategory.MISC, 0.25F, 0.25F);
        vanilla("villager", net.minecraft.world.entity.npc.Villager::new, MobCategory.MISC, 0.6F, 1.95F);
        vanilla("wandering_trader", net.minecraft.world.entity.npc.WanderingTrader::new, MobCategory.CREATURE, 0.6F, 1.95F);
        vanilla("wolf", net.minecraft.world.entity.animal.Wolf::new, MobCategory.CREATURE, 0.6F, 0.85F);
        vanilla("cat", net.minecraft.world.entity.animal.Cat::new, MobCategory.CREATURE, 0.6F, 0.7F);
        vanilla("parrot", net.minecraft.world.entity.animal.Parrot::new, MobCategory.CREATURE, 0.5F, 0.9F);
        vanilla("fox", net.minecraft.world.entity.animal.Fox::new, MobCategory.CREATURE, 0.6F, 0.7F);
        vanilla("allay", net.minecraft.world.entity.animal.allay.Allay::new, MobCategory.CREATURE, 0.35F, 0.6F);
        vanilla("warden", net.minecraft.world.entity.monster.warden.Warden::new, MobCategory.MONSTER, 0.9F, 2.9F, true);
        // Each group shares one size, category and fire immunity, unlike vanilla: a camel or llama
        // gets the horse's box, a ghast or ender dragon gets 0.6 by 1.95, bats, fish, squid and
        // golems get CREATURE where vanilla gives them other categories, and blaze, ghast, magma
        // cube, wither and strider are not fire immune.
        for (String id : new String[] {"horse", "donkey", "mule", "llama", "trader_llama", "skeleton_horse", "zombie_horse", "camel"})
            attributes(vanilla(id, Plain.Horse::new, MobCategory.CREATURE, 1.3965F, 1.6F), id, "horse");
        for (String id : new String[] {"axolotl", "bee", "chicken", "cow", "frog", "goat", "mooshroom", "ocelot", "panda",
                "pig", "polar_bear", "rabbit", "sheep", "sniffer", "turtle", "hoglin", "strider"})
            attributes(vanilla(id, Plain.Animal::new, MobCategory.CREATURE, 0.9F, 1.4F), id, "animal");
        for (String id : new String[] {"bat", "cod", "salmon", "pufferfish", "tropical_fish", "squid", "glow_squid", "dolphin",
                "tadpole", "iron_golem", "snow_golem"})
            attributes(vanilla(id, Plain.Creature::new, MobCategory.CREATURE, 0.7F, 0.9F), id, "creature");
        for (String id : new String[] {"blaze", "cave_spider", "elder_guardian", "ender_dragon", "enderman", "endermite", "evoker",
                "ghast", "giant", "guardian", "illusioner", "magma_cube", "phantom", "pillager", "ravager", "shulker",
                "silverfish", "slime", "spider", "vex", "vindicator", "witch", "wither", "zoglin"})
            attributes(vanilla(id, Plain.Monster::new, MobCategory.MONSTER, 0.6F, 1.95F), id, "monster");
    }

    private static void attributes(EntityType<?> type, String id, String fallback) {
        double[] a = LIVING.getOrDefault(id, fallback == null ? null : LIVING.get(fallback));
        if (a == null) return;
        net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder builder = Mob.m_21552_()
            .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_, a[0])
            .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, a[1])
            .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, a[2])
            .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_, a[3])
            .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22277_, a[4]);
        if (a.length > 5) builder.m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22288_, a[5]);
        net.minecraft.world.entity.ai.attributes.DefaultAttributes.put(type, builder.m_22265_());
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, MobCategory category, float w, float h) {
        return vanilla(id, factory, category, w, h, false);
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, MobCategory category, float w, float h, boolean fire) {
        // Every type here gets tracking range 8, update interval 3 and saving on, unlike vanilla,
        // where these vary per type (an item uses 6 and 20) and player, lightning bolt and fishing
        // bobber are not saved.
        EntityType<T> type = new EntityType<>(factory, category, EntityDimensions.m_20395_(w, h), fire, true, 8, 3);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", id), type);
        attributes(type, id, null);
        return type;
    }


    /** create: a new entity of this type in the level, or null if the type has no factory. */
    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }

    /** create(tag, level): an entity of the tag's "id" type loaded from the tag. */
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        // An unknown or unparsable id gives empty silently, where vanilla logs a warning that it
        // skips the entity.
        ResourceLocation id = ResourceLocation.tryParse(tag.m_128461_("id"));
        if (id == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id)) return Optional.empty();
        Entity e = ForgeRegistries.ENTITY_TYPES.getValue(id).m_20615_(level);
        if (e == null) return Optional.empty();
        e.m_20258_(tag);
        return Optional.of(e);
    }

    /** loadEntityRecursive: loads the entity and its saved passengers, passing each through the function. */
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> fn) {
        // Vanilla loads through a wrapper that catches a runtime failure and skips that entity;
        // here such a failure propagates out of the whole recursive load.
        Entity e = m_20642_(tag, level).map(fn).orElse(null);
        if (e == null) return null;
        net.minecraft.nbt.ListTag riders = tag.m_128437_("Passengers", 10);
        for (int i = 0; i < riders.size(); i++) {
            Entity rider = m_20645_(riders.m_128728_(i), level, fn);
            // Vanilla mounts each rider with startRiding(vehicle, true), which forces the mount;
            // this call passes no force flag.
            if (rider != null) rider.m_20329_(e);
        }
        return e;
    }

    /** getKey */
    public static ResourceLocation m_20613_(EntityType<?> type) { return ForgeRegistries.ENTITY_TYPES.getKey(type); }
    /** byString */
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl != null && ForgeRegistries.ENTITY_TYPES.containsKey(rl) ? Optional.of(ForgeRegistries.ENTITY_TYPES.getValue(rl)) : Optional.empty();
    }

    public MobCategory m_20674_() { return category; }
    public EntityDimensions m_20680_() { return dimensions; }
    public boolean m_20672_() { return fireImmune; }
    /** is(tag): whether this type's id is in the tag. */
    public boolean m_204039_(TagKey<EntityType<?>> tag) { return tag.contains(m_20613_(this)); }

    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation id = m_20613_(this);
            descriptionId = "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    @Override
    public String toString() { return "EntityType[" + m_20613_(this) + "]"; }

    /** The creature kind of the vanilla mobs that have no class of their own here. */
    private static MobType plainMobType(EntityType<?> type) {
        String id = m_20613_(type).m_135815_();
        return switch (id) {
            case "skeleton", "stray", "wither_skeleton", "zombified_piglin", "phantom", "wither", "zoglin",
                 "skeleton_horse", "zombie_horse" -> MobType.f_21641_;
            case "spider", "cave_spider", "silverfish", "endermite", "bee" -> MobType.f_21642_;
            case "pillager", "vindicator", "evoker", "illusioner", "ravager" -> MobType.f_21643_;
            case "cod", "salmon", "pufferfish", "tropical_fish", "squid", "glow_squid", "dolphin", "guardian",
                 "elder_guardian", "turtle", "axolotl", "tadpole" -> MobType.f_21644_;
            default -> MobType.f_21640_;
        };
    }

    /** Plain stand-ins for vanilla mobs the stand-in has no own class for. */
    static final class Plain {
        static class Monster extends net.minecraft.world.entity.monster.Monster {
            Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }
            @Override public MobType m_6336_() { return plainMobType(m_6095_()); }
        }
        static class Animal extends net.minecraft.world.entity.animal.Animal {
            Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }
            @Override public MobType m_6336_() { return plainMobType(m_6095_()); }
        }
        static class Horse extends net.minecraft.world.entity.animal.horse.AbstractHorse {
            Horse(EntityType<? extends Horse> type, Level level) { super(type, level); }
            @Override public MobType m_6336_() { return plainMobType(m_6095_()); }
        }
        static class Creature extends PathfinderMob {
            Creature(EntityType<? extends Creature> type, Level level) { super(type, level); }
            @Override public MobType m_6336_() { return plainMobType(m_6095_()); }
        }
        static class Arrow extends net.minecraft.world.entity.projectile.AbstractArrow {
            Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }
        }
    }
}
