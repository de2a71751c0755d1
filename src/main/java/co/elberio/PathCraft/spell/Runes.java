package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.combat.SaveService;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.rules.Rounding;
import co.elberio.PathCraft.rules.SaveEffect;
import co.elberio.PathCraft.rules.SaveRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runes and snares: lay these on a block and hostile creatures trip them.
 *
 * <p>A rune is set off by any hostile creature standing on it. It then hits every hostile creature
 * in its radius, with a Reflex save for half damage; a snare also slows them.
 *
 * <p>Runes live in a {@link SavedData} so they survive a restart, and expire after a fixed time.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Runes {

    /** A caster can have at most this many runes down at once. */
    public static final int MAX = 6;

    /** How long a rune lasts, in ticks. */
    private static final long LIFE = 24_000;

    /** Rune kinds. */
    public static final String RUNE = "rune";

    public static final String SNARE = "snare";

    /**
     * A rune's dimension is stored as a string because every dimension shares one list.
     */
    public record Rune(String dimension, BlockPos pos, UUID owner, double damage, int dc, double radius, long expires, String kind) {

        /** A plain rune. */
        public Rune(String dimension, BlockPos pos, UUID owner, double damage, int dc, double radius, long expires) {
            this(dimension, pos, owner, damage, dc, radius, expires, RUNE);
        }
    }

    /** What survives a restart. */
    public static final class Data extends SavedData {

        public static final String NAME = "pathcraft_runes";

        final List<Rune> runes = new ArrayList<>();

        public static Data load(CompoundTag tag) {
            var data = new Data();

            // An entry with no kind loads as a plain rune.
            for (var t : tag.getList("runes", Tag.TAG_COMPOUND)) {
                var c = (CompoundTag) t;

                data.runes.add(new Rune(
                    c.getString("dimension"),
                    NbtUtils.readBlockPos(c.getCompound("pos")),
                    c.getUUID("owner"),
                    c.getDouble("damage"),
                    c.getInt("dc"),
                    c.getDouble("radius"),
                    c.getLong("expires"),
                    c.contains("kind") ? c.getString("kind") : Runes.RUNE
                ));
            }

            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag) {
            var list = new ListTag();

            for (var r : runes) {
                var c = new CompoundTag();

                c.putString("dimension", r.dimension());
                c.put("pos", NbtUtils.writeBlockPos(r.pos()));
                c.putUUID("owner", r.owner());
                c.putDouble("damage", r.damage());
                c.putInt("dc", r.dc());
                c.putDouble("radius", r.radius());
                c.putLong("expires", r.expires());
                c.putString("kind", r.kind());

                list.add(c);
            }

            tag.put("runes", list);
            return tag;
        }

        public List<Rune> all() {
            // A copy, so callers cannot change the stored list.
            return List.copyOf(runes);
        }
    }

    public static Data get(MinecraftServer server) {
        // Kept in the overworld's storage, so all dimensions share one list.
        return server.overworld().getDataStorage().computeIfAbsent(Data::load, Data::new, Data.NAME);
    }

    public static void clear(MinecraftServer server) {
        var data = get(server);

        data.runes.clear();
        // Marked dirty so the empty list is saved.
        data.setDirty();
    }

    /** Lay a rune where the caster points. */
    static boolean lay(SpellEffects.Context ctx, FeatureSpec effect) {
        var hit = SpellTargeting.pick(ctx.caster(), ctx.range());

        // A miss, or a hit on an entity, lays nothing.
        if (!(hit instanceof BlockHitResult block) || block.getType() != HitResult.Type.BLOCK) {
            return false;
        }

        BlockPos pos = block.getBlockPos();
        BlockState state = ctx.level().getBlockState(pos);

        // It needs something solid to stand it on.
        if (state.isAir() || !SpellEffects.mayPlace(ctx, pos)) {
            return false;
        }

        // The average damage for the caster level, scaled by the server's spell damage setting;
        // stored when laid, so later level or config changes do not alter it.
        double damage = SpellEffects.averageDamage(effect, ctx.casterLevel()) * PathCraftConfig.SPELL_DAMAGE_SCALE.get();

        return lay(
            ctx.level(),
            new Rune(
                ctx.level().dimension().location().toString(),
                pos.immutable(),
                ctx.caster().getUUID(),
                damage,
                SpellEffects.dc(ctx),
                effect.number("radius_blocks", 2.0),
                ctx.level().getGameTime() + LIFE
            ),
            ctx.caster()
        );
    }

    /**
     * Put one down. Also the command and test path, which builds the rune
     * directly so it does not need someone looking down at a block.
     */
    public static boolean lay(ServerLevel level, Rune rune, ServerPlayer owner) {
        var data = get(level.getServer());

        // One rune to a space.
        data.runes.removeIf(r -> r.dimension().equals(rune.dimension()) && r.pos().equals(rune.pos()));

        // At the limit, the owner's oldest rune goes.
        var mine = data.runes.stream().filter(r -> r.owner().equals(rune.owner())).toList();

        if (mine.size() >= MAX) {
            // New runes are appended, so the first of the owner's in list order is their oldest.
            data.runes.remove(mine.get(0));
        }

        data.runes.add(rune);
        data.setDirty();

        // Sent to the owner only.
        level.sendParticles(
            owner,
            ParticleTypes.WITCH,
            false,
            rune.pos().getX() + 0.5,
            rune.pos().getY() + 1.05,
            rune.pos().getZ() + 0.5,
            12,
            0.3,
            0.0,
            0.3,
            0.3
        );

        return true;
    }

    /** What a rune does to one creature. */
    static int damageTo(Rune rune, LivingEntity target) {
        Optional<SaveService.Save> save = SaveService.save(target, "ref", Set.of("spell", "evocation"));
        // p comes from the creature's Reflex bonus against the rune's DC. A creature with no
        // Reflex save gets 0.
        double p = save.isEmpty() ? 0 : SaveRules.fraction(save.get().bonus(), rune.dc(), PathCraftConfig.contestBounds());

        return Rounding.ceil(SaveRules.damage(rune.damage(), SaveEffect.HALF, p));
    }

    /** Who steps on a rune. */
    static boolean sets(LivingEntity e) {
        return e instanceof Enemy && e.isAlive() && !e.isSpectator();
    }

    /** Check every rune in one level once. */
    public static int tick(ServerLevel level) {
        var data = get(level.getServer());
        long now = level.getGameTime();
        String dimension = level.dimension().location().toString();
        int went = 0;
        boolean changed = false;

        // Iterates a copy because runes are removed from data.runes inside the loop.
        for (var rune : new ArrayList<>(data.runes)) {
            // Runes in other dimensions or unloaded chunks are left alone, so they neither expire
            // nor trip until their chunk is loaded.
            if (!rune.dimension().equals(dimension) || !level.isLoaded(rune.pos())) {
                continue;
            }

            // Expired, or the block under it is gone.
            if (rune.expires() <= now || level.getBlockState(rune.pos()).isAir()) {
                data.runes.remove(rune);
                changed = true;
                continue;
            }

            // The block space above the rune, grown by 0.05 so a creature standing on the top face
            // touches it.
            var trip = new AABB(rune.pos().above()).inflate(0.05);

            if (level.getEntitiesOfClass(LivingEntity.class, trip, Runes::sets).isEmpty()) {
                continue;
            }

            // Removed before detonating, so a rune goes off at most once.
            data.runes.remove(rune);
            changed = true;
            went++;

            detonate(level, rune);
        }

        if (changed) {
            data.setDirty();
        }

        return went;
    }

    private static void detonate(ServerLevel level, Rune rune) {
        // An offline owner is null, and the damage then comes from plain magic with no attacker.
        var owner = level.getServer().getPlayerList().getPlayer(rune.owner());
        double x = rune.pos().getX() + 0.5;
        double y = rune.pos().getY() + 1.0;
        double z = rune.pos().getZ() + 0.5;

        // A snare grabs everyone inside the radius, not just whoever stepped on it.
        boolean snare = rune.kind().equals(SNARE);

        // Both kinds hit every hostile creature within the radius of the rune's top centre,
        // including the one that tripped it.
        for (var target : level.getEntitiesOfClass(LivingEntity.class, new AABB(x, y, z, x, y, z).inflate(rune.radius()), Runes::sets)) {
            int damage = damageTo(rune, target);

            if (damage > 0) {
                var source = owner != null
                    ? (snare ? owner.damageSources().playerAttack(owner) : owner.damageSources().indirectMagic(owner, owner))
                    : level.damageSources().magic();

                target.hurt(source, damage);
            }

            if (snare) {
                // Held where they stood: slowed to nothing.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 3));
            }
        }

        if (snare) {
            level.sendParticles(ParticleTypes.SPIT, x, y + 0.3, z, 14, 0.3, 0.2, 0.3, 0.1);
            level.playSound(null, rune.pos(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.BLOCKS, 0.8F, 0.8F);
        } else {
            level.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 3, 0.4, 0.2, 0.4, 0.0);
            level.sendParticles(ParticleTypes.FLASH, x, y + 0.3, z, 1, 0.0, 0.0, 0.0, 0.0);
            level.playSound(null, rune.pos(), SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.8F, 1.4F);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs at the end of every tenth server tick, about twice a second at 20 ticks per second.
        if (event.phase != TickEvent.Phase.END || event.getServer().getTickCount() % 10 != 0) {
            return;
        }

        // Each level checks only the runes in its own dimension.
        for (var level : event.getServer().getAllLevels()) {
            if (!get(event.getServer()).runes.isEmpty()) {
                tick(level);

                // A faint glimmer over each rune, shown only to its owner.
                if (event.getServer().getTickCount() % 40 == 0) {
                    glimmer(level);
                }
            }
        }
    }

    private static void glimmer(ServerLevel level) {
        String dimension = level.dimension().location().toString();

        for (var rune : get(level.getServer()).runes) {
            var owner = level.getServer().getPlayerList().getPlayer(rune.owner());

            if (owner != null && rune.dimension().equals(dimension)
                && owner.distanceToSqr(rune.pos().getX(), rune.pos().getY(), rune.pos().getZ()) < 48 * 48) {
                level.sendParticles(
                    owner,
                    ParticleTypes.WITCH,
                    false,
                    rune.pos().getX() + 0.5,
                    rune.pos().getY() + 1.05,
                    rune.pos().getZ() + 0.5,
                    2,
                    0.25,
                    0.0,
                    0.25,
                    0.2
                );
            }
        }
    }

    private Runes() {
    }
}
