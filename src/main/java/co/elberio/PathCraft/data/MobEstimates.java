/*
 * Builds and caches a guessed stat entry for each living entity type that has no listed mob_stats
 * entry, the first time a creature of that type is observed. observe skips players, armor stands,
 * cached types and listed types. estimate then reads the creature's traits, asks CrEstimate for a
 * CR, takes creature types from tags or from MobType, and stores an entry with fixed defaults. The
 * cache is a static concurrent map shared by of, isEstimate and clear, so estimates last until
 * clear is called.
 */
package co.elberio.PathCraft.data;

import co.elberio.PathCraft.PathCraft;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.rules.CrEstimate;
import co.elberio.PathCraft.rules.MobStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Estimated stats for creatures no {@code mob_stats} file lists.
 *
 * <p>Estimates are kept in memory only and written to no file; the config can
 * turn them off.</p>
 */
public final class MobEstimates {

    /**
     * Keyed by entity type id, so every creature of one type shares the estimate made from
     * whichever creature was seen first.
     */
    private static final ConcurrentHashMap<ResourceLocation, MobStatsEntry> ESTIMATES =
            new ConcurrentHashMap<>();

    /**
     * Empty for types never estimated, including listed types, which observe skips.
     */
    public static Optional<MobStatsEntry> of(ResourceLocation entity) {
        return Optional.ofNullable(ESTIMATES.get(entity));
    }

    public static boolean isEstimate(ResourceLocation entity) {
        return ESTIMATES.containsKey(entity);
    }

    /** Estimates the entity the first time it appears and caches the result. */
    public static void observe(LivingEntity creature) {
        // Turning estimation off stops new entries, but earlier estimates stay until clear.
        if (!PathCraftConfig.ESTIMATE_UNLISTED.get()) return;
        if (creature instanceof Player || creature instanceof ArmorStand) return;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(creature.m_6095_());
        // A type without a registry key cannot be cached. The containsKey test is an early exit
        // before the listed-stats lookup.
        if (id == null || ESTIMATES.containsKey(id) || PathCraftData.listedMobStats(id).isPresent()) {
            return;
        }
        // computeIfAbsent still guards the insert: if two threads pass the checks together, the
        // function runs at most once for the key and both see the stored entry.
        ESTIMATES.computeIfAbsent(id, key -> estimate(key, creature));
    }

    private static MobStatsEntry estimate(ResourceLocation id, LivingEntity creature) {
        CrEstimate.Traits traits = traitsOf(creature);
        double cr = CrEstimate.estimate(traits);
        // neutral animals count as passive even though they are read as aggressive
        boolean passive = !traits.aggressive() || creature instanceof NeutralMob && creature instanceof Animal;
        // Fixed defaults: HIGH profile, no good_saves override so saves follow the creature types,
        // no abilities or damage reduction, no spell resistance or precision immunity, and no
        // adjustment.
        MobStatsEntry entry = new MobStatsEntry(id, cr, creatureTypes(creature),
                MobStats.AttackProfile.HIGH, Optional.empty(), List.of(), List.of(),
                false, false, passive, MobStatsEntry.Adjust.NONE);
        // Logged once per type, since estimate runs only while the key is absent.
        PathCraft.LOGGER.info("Estimated CR {} for {} ({}; health {}, attack damage {}, armor {}); "
                        + "add a mob_stats file to set it",
                crText(cr), id, traits.aggressive() ? "hostile" : "not hostile",
                traits.health(), traits.attackDamage(), traits.armor());
        return entry;
    }

    /** The traits the estimate is read from: default attributes where registered, the live entity otherwise. */
    public static CrEstimate.Traits traitsOf(LivingEntity creature) {
        @SuppressWarnings("unchecked")
        EntityType<? extends LivingEntity> type = (EntityType<? extends LivingEntity>) creature.m_6095_();
        // defaults stays null for a type with no registered supplier, and every later read then
        // falls back to the live creature.
        AttributeSupplier defaults =
                DefaultAttributes.m_22301_(type) ? DefaultAttributes.m_22297_(type) : null;
        double health = baseHealth(creature, defaults);
        // A registered supplier that lacks the attribute gives 0 without consulting the creature.
        // The creature's own instance is read only when there is no supplier at all, and a missing
        // instance also gives 0.
        double damage = defaults != null
                ? (defaults.m_22258_(Attributes.f_22281_)
                        ? defaults.m_22253_(Attributes.f_22281_) : 0)
                : (creature.m_21051_(Attributes.f_22281_) == null ? 0
                        : creature.m_21051_(Attributes.f_22281_).m_22115_());
        double armor = defaults != null
                ? (defaults.m_22258_(Attributes.f_22284_)
                        ? defaults.m_22253_(Attributes.f_22284_) : 0)
                : (creature.m_21051_(Attributes.f_22284_) == null ? 0
                        : creature.m_21051_(Attributes.f_22284_).m_22115_());
        // Neutral mobs count as aggressive here; estimate later marks neutral animals passive
        // anyway.
        boolean aggressive = creature instanceof Enemy
                || creature instanceof NeutralMob
                || type.m_20674_() == MobCategory.MONSTER;
        // flying is read from the creature's type and how it navigates and moves
        boolean flying = creature instanceof FlyingAnimal
                || creature instanceof FlyingMob
                || (creature instanceof Mob mob && (mob.m_21573_() instanceof FlyingPathNavigation
                        || mob.m_21566_() instanceof FlyingMoveControl));
        // ranged is read from the attack interfaces, or from a goal that looks like shooting
        boolean ranged = creature instanceof RangedAttackMob
                || creature instanceof CrossbowAttackMob
                || creature instanceof SpellcasterIllager
                || (creature instanceof Mob shooter && shoots(shooter));
        return new CrEstimate.Traits(health, damage, armor, aggressive, flying,
                type.m_20672_(), ranged);
    }

    /** Whether any of the creature's goals has a class name suggesting a ranged attack. */
    private static boolean shoots(Mob mob) {
        for (WrappedGoal wrapped : mob.f_21345_.m_148105_()) {
            // Only simple names are tested, so package names never match. An anonymous goal class
            // has an empty simple name and never matches.
            String name = wrapped.m_26015_().getClass().getSimpleName();
            // The substring test is case-sensitive: a class named RangedBowAttackGoal matches on
            // "Ranged", but one named rangedGoal would not.
            if (name.contains("Ranged") || name.contains("Shoot") || name.contains("Fireball")
                    || name.contains("Projectile") || name.contains("Arrow")) {
                return true;
            }
        }
        return false;
    }

    private static double baseHealth(LivingEntity creature, AttributeSupplier defaults) {
        // The order is the registered default, then the live attribute instance, then m_21233_()
        // when the creature has no such instance.
        if (defaults != null && defaults.m_22258_(Attributes.f_22276_)) {
            return defaults.m_22253_(Attributes.f_22276_);
        }
        AttributeInstance instance = creature.m_21051_(Attributes.f_22276_);
        return instance == null ? creature.m_21233_() : instance.m_22115_();
    }

    /** Derived from PathCraft's creature_type entity tags where any match, by MobType otherwise. */
    private static List<ResourceLocation> creatureTypes(LivingEntity creature) {
        List<ResourceLocation> types = new ArrayList<>();
        // Every name is tested, so a type in several tags gets several entries in this order.
        // Elemental, humanoid, illager and outsider have no row in CreatureTypes and add no good
        // saves.
        for (String name : List.of("undead", "vermin", "aberration", "construct", "dragon",
                "elemental", "humanoid", "illager", "magical_beast", "ooze", "outsider", "animal")) {
            TagKey<EntityType<?>> tag = TagKey.m_203882_(Registries.f_256939_,
                    id("pathcraft:creature_type/" + name));
            if (creature.m_6095_().m_204039_(tag)) types.add(id("pathcraft:" + name));
        }
        // The fallback runs only when no tag matched and adds at most one type, from the first
        // matching branch. A creature matching none gets an empty list and no good saves.
        if (types.isEmpty()) {
            MobType mobType = creature.m_6336_();
            if (mobType == MobType.f_21641_) types.add(id("pathcraft:undead"));
            else if (mobType == MobType.f_21642_) types.add(id("pathcraft:vermin"));
            else if (mobType == MobType.f_21643_) types.add(id("pathcraft:illager"));
            else if (creature instanceof Animal) types.add(id("pathcraft:animal"));
        }
        return List.copyOf(types);
    }

    private static ResourceLocation id(String text) {
        // requireNonNull turns a null parse result into an immediate NullPointerException.
        return Objects.requireNonNull(ResourceLocation.m_135820_(text));
    }

    private static String crText(double cr) {
        // Only these three exact fractions get a fraction label; any other value is rounded to a
        // whole number, so 3.0 prints "3".
        return cr == 0.5 ? "1/2" : cr == 0.25 ? "1/4" : cr == 0.125 ? "1/8"
                : String.format(Locale.ROOT, "%.0f", cr);
    }

    public static void clear() {
        // After clearing, the next observe of each unlisted type estimates it again and logs it
        // again.
        ESTIMATES.clear();
    }

    private MobEstimates() {}
}
