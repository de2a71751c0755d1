package co.elberio.PathCraft.companion;

import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CompanionDef;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Companions: mobs owned by a player, marked with a persistent-data tag
 * ({@value #KEY}) that holds the owner, kind, level, standing {@link Order} and
 * expiry. Loaded companions are tracked so an owner's companions can be found,
 * and their stat bonuses come from their {@link CompanionDef}.
 */
public final class Companions {

    public static final String KEY = "pathcraft:companion";

    /**
     * Fixed modifier ids shared by every companion. {@code set} replaces the
     * modifier with the current amount (and removes it at zero), so applying
     * the stats again never stacks.
     */
    private static UUID id(String name) {
        // A name-based UUID always comes out the same, on every companion and across restarts. So
        // a saved modifier is found and replaced rather than added twice.
        return UUID.nameUUIDFromBytes(("pathcraft:companion_" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static final UUID HEALTH = id("health");

    private static final UUID DAMAGE = id("damage");

    /** How a companion behaves. */
    public enum Order {
        FOLLOW, DEFEND, STAY, ATTACK;

        /** Parse a command word; unknown words mean {@link #FOLLOW}. */
        public static Order byId(String id) {
            for (Order o : values()) {
                if (o.name().equalsIgnoreCase(id)) {
                    return o;
                }
            }
            return FOLLOW;
        }
    }

    /** The marker's contents. */
    public record Data(UUID owner, String kind, int level, Order order, long until, UUID target) {

        public CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("owner", owner);
            tag.m_128359_("kind", kind);
            tag.m_128405_("level", level);
            tag.m_128359_("order", order.name().toLowerCase(Locale.ROOT));
            // An until of 0 or less is not written. fromTag reads a missing until back as 0, which
            // means no expiry.
            if (until > 0) {
                tag.m_128356_("until", until);
            }
            if (target != null) {
                tag.m_128362_("target", target);
            }
            return tag;
        }

        /**
         * Missing or bad fields fall back to defaults: level at least 1, an unknown order becomes
         * FOLLOW, and a missing target becomes null.
         */
        static Data fromTag(CompoundTag tag) {
            return new Data(
                    tag.m_128403_("owner") ? tag.m_128342_("owner") : new UUID(0, 0),
                    tag.m_128461_("kind"),
                    Math.max(1, tag.m_128451_("level")),
                    Order.byId(tag.m_128461_("order")),
                    tag.m_128441_("until") ? tag.m_128454_("until") : 0,
                    tag.m_128403_("target") ? tag.m_128342_("target") : null);
        }

        /**
         * The target survives only with ATTACK; any other order clears it.
         */
        public Data withOrder(Order next, UUID attack) {
            return new Data(owner, kind, level, next, until,
                    next == Order.ATTACK ? attack : null);
        }

        /**
         * The level is stored as given; apply clamps it through the def when computing bonuses.
         */
        public Data withLevel(int next) {
            return new Data(owner, kind, next, order, until, target);
        }
    }

    public static boolean is(Entity entity) {
        // 10 is the compound tag type.
        return entity != null && entity.getPersistentData().m_128425_(KEY, 10);
    }

    /**
     * Empty when the tag is absent. Otherwise a fresh Data is decoded on each call, so changes
     * must be written back with mark.
     */
    public static Optional<Data> data(Entity entity) {
        if (!is(entity)) {
            return Optional.empty();
        }
        return Optional.of(Data.fromTag(entity.getPersistentData().m_128469_(KEY)));
    }

    /** Write the companion marker onto the mob. */
    public static void mark(Mob mob, Data data) {
        mob.getPersistentData().m_128365_(KEY, data.toTag());
    }

    /** The registry sheet for this companion, if its kind still exists. */
    public static Optional<CompanionDef> def(Data data) {
        return PathCraftData.companion(data.kind());
    }

    /** Whether {@code entity} is {@code player}'s companion. */
    public static boolean ownedBy(Entity entity, Player player) {
        return data(entity).map(d -> d.owner().equals(player.m_20148_())).orElse(false);
    }

    /**
     * Players registered through {@link #know}, used when the server's player
     * list no longer has a companion's owner.
     */
    private static final Map<UUID, ServerPlayer> EXTRA = new ConcurrentHashMap<>();

    /** Register a player for companion lookups. */
    public static void know(ServerPlayer player) {
        // Entries stay until forgetAll; nothing here removes a single player.
        EXTRA.put(player.m_20148_(), player);
    }

    public static void forgetAll() {
        EXTRA.clear();
        LOADED.clear();
    }

    /** The companion's owner, if they are known on this server. */
    public static Optional<ServerPlayer> ownerOf(Entity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return Optional.empty();
        }
        return data(entity).map(d -> {
            // The live player list wins; EXTRA is only the fallback.
            ServerPlayer listed = level.m_7654_().m_6846_().m_11259_(d.owner());
            return listed != null ? listed : EXTRA.get(d.owner());
        });
    }

    /** The companion's challenge rating — {@link OptionalDouble#empty()} on a non-companion. */
    public static OptionalDouble crOf(Entity entity) {
        return data(entity).flatMap(Companions::def)
                .map(def -> OptionalDouble.of(def.cr(data(entity).get().level())))
                .orElse(OptionalDouble.empty());
    }

    /** Natural armor points from the companion's kind and level. */
    public static int naturalArmor(Entity entity) {
        return data(entity).flatMap(d -> def(d).map(def -> def.naturalArmor(d.level()))).orElse(0);
    }

    /** Apply the companion's stat bonuses for its kind and level. */
    public static void apply(Mob mob) {
        Optional<Data> data = data(mob);
        Optional<CompanionDef> def = data.flatMap(Companions::def);
        if (def.isEmpty()) {
            return;
        }
        // Bonuses use the clamped level, while the marker keeps the stored level.
        int level = def.get().clamp(data.get().level());
        float before = mob.m_21233_();
        set(mob.m_21051_(Attributes.f_22276_), HEALTH, "PathCraft companion health",
                def.get().extraHealth(level));
        set(mob.m_21051_(Attributes.f_22281_), DAMAGE, "PathCraft companion damage",
                def.get().extraDamage(level));
        // Raising max health with the modifier does not raise the current value.
        if (mob.m_21233_() > before) {
            // Heal only by the rise in max health. Example: max going from 20 to 30 with 15 health
            // gives 25, capped at the new max.
            mob.m_21153_(Math.min(mob.m_21233_(), mob.m_21223_() + (mob.m_21233_() - before)));
        }
    }

    private static void set(AttributeInstance instance, UUID id, String name, double amount) {
        if (instance == null) {
            return;
        }
        AttributeModifier existing = instance.m_22111_(id);
        if (existing != null) {
            // With the same amount, the modifier is left alone rather than removed and re-added.
            if (existing.m_22218_() == amount) {
                return;
            }
            instance.m_22120_(id);
        }
        // A zero or negative amount leaves no modifier; release relies on this by passing 0.0.
        if (amount > 1.0e-9) {
            instance.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.ADDITION));
        }
    }

    public static void setOrder(Mob mob, Order order, UUID target) {
        Optional<Data> data = data(mob);
        if (data.isEmpty()) {
            return;
        }
        mark(mob, data.get().withOrder(order, target));
        if (mob instanceof TamableAnimal pet) {
            // A pet sits only under STAY; any other order stands it up.
            pet.m_21839_(order == Order.STAY);
            pet.m_21837_(order == Order.STAY);
        }
        // Drop the current target on STAY, or on ATTACK when it is not the ordered creature, so
        // the new target can be taken. FOLLOW and DEFEND keep the current target.
        if (order == Order.STAY || (order == Order.ATTACK && target != null
                && mob.m_5448_() != null && !target.equals(mob.m_5448_().m_20148_()))) {
            mob.m_6710_(null);
        }
    }

    /** Loaded companions, so an owner's companions are found without scanning the world. */
    private static final Set<Mob> LOADED = ConcurrentHashMap.newKeySet();

    public static void enrol(Mob mob) {
        // Stats are applied before tracking starts. The marker's STAY is re-applied to a pet when
        // it loads.
        apply(mob);
        mob.m_21530_();
        CompanionAi.attach(mob);
        LOADED.add(mob);
        data(mob).ifPresent(d -> {
            if (mob instanceof TamableAnimal pet && d.order() == Order.STAY) {
                pet.m_21839_(true);
            }
        });
    }

    static void leave(Mob mob) {
        LOADED.remove(mob);
    }

    public static List<Mob> of(ServerPlayer owner) {
        List<Mob> found = new ArrayList<>();
        for (Mob mob : LOADED) {
            // LOADED can still hold removed or dead mobs, so they are filtered out here.
            if (!mob.m_213877_() && mob.m_6084_() && ownedBy(mob, owner)) {
                found.add(mob);
            }
        }
        return found;
    }

    /**
     * Let a companion go free: strip the marker and its stat bonuses, and stand
     * a sitting pet up.
     */
    public static void release(Mob mob) {
        // The marker goes first, so data and ownedBy see a free mob from here on.
        mob.getPersistentData().m_128473_(KEY);
        set(mob.m_21051_(Attributes.f_22276_), HEALTH, "", 0.0);
        set(mob.m_21051_(Attributes.f_22281_), DAMAGE, "", 0.0);
        // With the health bonus gone, current health may exceed the lower max, so cap it.
        if (mob.m_21223_() > mob.m_21233_()) {
            mob.m_21153_(mob.m_21233_());
        }
        LOADED.remove(mob);
        if (mob instanceof TamableAnimal pet) {
            pet.m_21839_(false);
            pet.m_21837_(false);
        }
    }

    /** Set a companion's level and re-apply its stats. */
    public static void setLevel(Mob mob, int level) {
        data(mob).ifPresent(d -> {
            mark(mob, d.withLevel(level));
            apply(mob);
        });
    }

    /** Remove the companion from the world with a particle puff. */
    public static void dismiss(Mob mob) {
        if (mob.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123759_, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() / 2.0,
                    mob.m_20189_(), 8, 0.3, 0.3, 0.3, 0.02);
        }
        // Removal happens even off a server level; only the particles need one.
        mob.m_146870_();
    }

    /** Count of a sort among the player's companions. */
    public static int count(ServerPlayer owner, CompanionDef.Sort sort) {
        // A companion whose kind no longer exists maps to null and is never counted.
        return (int) of(owner).stream().filter(m -> data(m).flatMap(Companions::def)
                .map(CompanionDef::sort).orElse(null) == sort).count();
    }

    private Companions() {}
}
