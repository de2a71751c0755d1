package co.elberio.PathCraft.companion;

import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CompanionDef;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.spell.SpellTargeting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Summoned companions: configured kinds spawn near where the caster aims,
 * owned by the caster, and last for a limited time.
 */
public final class Summons {
    private Summons() {}

    /** Cast one summon; false when nothing could arrive. */
    public static boolean cast(ServerPlayer caster, int casterLevel, FeatureSpec effect, double range) {
        // The list is copied so the single "kind" can be appended; duplicates stay, so a kind
        // named twice gets more turns.
        List<String> kinds = new ArrayList<>(effect.strings("kinds"));
        effect.string("kind").ifPresent(kinds::add);
        // With neither "kinds" nor "kind" there is nothing to summon.
        if (kinds.isEmpty()) return false;

        // one more summon per "extra_every" caster levels
        int extraEvery = effect.integer("extra_every", 0);
        // A count below 1 is raised to 1. For example, count 1 with extra_every 5 at caster level
        // 12 gives 1 + 12/5 = 3.
        int count = Math.max(1, effect.integer("count", 1))
                + (extraEvery > 0 ? casterLevel / extraEvery : 0);
        // lifetime per arrival, in ticks: flat seconds win, else scales
        // with the caster's level (a 20th level summon outstays a 3rd's)
        long ticks = effect.number("seconds", 0) > 0
                ? Math.round(effect.number("seconds", 0) * 20)
                : Math.max(20L, (long) (effect.number("seconds_per_cl", 60.0) * casterLevel * 20));

        // they arrive where the caster looks, else two paces ahead
        Vec3 at = aim(caster, range);
        // Every arrival of one cast shares this deadline. With seconds_per_cl 60, level 3 lives
        // 3600 ticks; level 0 still gets the 20-tick floor.
        long until = caster.m_9236_().m_46467_() + ticks;

        int made = 0;
        for (int i = 0; i < count; i++) {
            // Kinds rotate: [a, b] with a count of 3 gives a, b, a. A failed spawn is not retried.
            if (spawn(caster, kinds.get(i % kinds.size()), casterLevel, until, at).isPresent()) made++;
        }
        // Success means at least one arrived, even if fewer than count.
        return made > 0;
    }

    /** The block or entity you look at, else two paces ahead: the summon's landing spot. */
    public static Vec3 aim(ServerPlayer caster, double range) {
        HitResult hit = SpellTargeting.pick(caster, range);
        // A miss also comes back as a BlockHitResult, hence the type check. The spot is the centre
        // of the block touching the hit face.
        if (hit instanceof BlockHitResult b && b.m_6662_() == HitResult.Type.BLOCK) {
            return Vec3.m_82539_(b.m_82425_().m_121945_(b.m_82434_()));
        } else if (hit instanceof EntityHitResult e) {
            // Aiming at an entity lands the summon at that entity's position.
            return e.m_82443_().m_20182_();
        }
        Vec3 look = caster.m_20154_();
        // The vertical part of the look is dropped, so looking steeply up or down lands it closer
        // than two blocks.
        return caster.m_20182_().m_82520_(look.f_82479_ * 2, 0, look.f_82481_ * 2);
    }

    /** Spawn one kind near the given spot, owned and timed by the caster. */
    public static Optional<Mob> spawn(ServerPlayer owner, String kindId, int level, long until, Vec3 near) {
        Optional<CompanionDef> kind = PathCraftData.companion(kindId);
        if (kind.isEmpty() || !(owner.m_9236_() instanceof ServerLevel serverLevel)) return Optional.empty();
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES
                .getValue(new ResourceLocation(kind.get().entity()));
        // The mob is only created here; nothing joins the level unless placement succeeds.
        if (type == null || !(type.m_20615_(serverLevel) instanceof Mob mob)) return Optional.empty();

        // open air around it, or the summon doesn't materialize
        if (!place(serverLevel, mob, near)) {
            // This mob was never added to the level; it is discarded so nothing refers to it.
            mob.m_146870_();
            return Optional.empty();
        }

        // This runs only after a spot is found, so a failed placement never dismisses anyone. It
        // also runs before the new mob is marked, so the new mob isn't counted.
        makeRoom(owner); // dismiss older summons beyond the cap

        // Setup runs after placement so it uses the final position.
        mob.m_6518_(serverLevel, serverLevel.m_6436_(mob.m_20183_()),
                MobSpawnType.MOB_SUMMONED, null, null);
        mob.m_21553_(false); // no picking up loot
        if (mob instanceof Zombie z) z.m_6863_(false); // summons arrive as adults
        if (mob instanceof TamableAnimal t) {
            t.m_7105_(true); // tamed by the caster
            t.m_21816_(owner.m_20148_());
        }

        // The companion data is set before the mob joins the level. The level is limited by the
        // kind's clamp.
        Companions.mark(mob, new Companions.Data(owner.m_20148_(), kind.get().id(),
                kind.get().clamp(level), Companions.Order.FOLLOW, until, null));
        serverLevel.m_7967_(mob);
        serverLevel.m_8767_(ParticleTypes.f_123759_, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() / 2,
                mob.m_20189_(), 12, 0.3, 0.3, 0.3, 0.03);
        serverLevel.m_5594_(null, mob.m_20183_(), SoundEvents.f_11862_,
                SoundSource.PLAYERS, 0.8f, 1.0f);
        return Optional.of(mob);
    }

    /** Try offsets around the spot until the mob fits without collision. */
    private static boolean place(ServerLevel level, Mob mob, Vec3 near) {
        // Tried nearest first: the spot, its four sides, the diagonals, then two out. Each height
        // (same, up one, down one) is tried in turn, up to 39 tries.
        int[][] offsets = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1},
                {1, 1}, {-1, -1}, {1, -1}, {-1, 1}, {2, 0}, {-2, 0}, {0, 2}, {0, -2}};
        for (int dy : new int[]{0, 1, -1}) {
            for (int[] o : offsets) {
                BlockPos at = BlockPos.m_274561_(near.f_82479_ + o[0], near.f_82480_ + dy, near.f_82481_ + o[1]);
                mob.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                        level.f_46441_.m_188501_() * 360f, 0);
                // The first collision-free position wins.
                if (level.m_45786_(mob)) return true;
            }
        }
        return false;
    }

    /**
     * Dismisses timed summons until there is room under the cap:
     * non-figurines go before figurines, the oldest first.
     */
    private static void makeRoom(ServerPlayer owner) {
        int max = PathCraftConfig.MAX_SUMMONS.get();
        // Only timed summons (until > 0) count toward the cap; untimed companions are never
        // dismissed here.
        List<Mob> summons = Companions.of(owner).stream()
                .filter(m -> Companions.data(m).map(d -> d.until() > 0).orElse(false))
                .toList();
        // Uses >= so one slot is left for the arrival: with a cap of 3 and 3 out, one is
        // dismissed.
        while (summons.size() >= max) {
            // max prefers key 1 (non-figurine) over 0 (figurine), then the largest f_19797_.
            Mob oldest = summons.stream()
                    .max(Comparator.comparingInt((Mob m) -> isFigurine(m) ? 0 : 1)
                            .thenComparingInt(m -> m.f_19797_)) // oldest, non-figurine
                    .orElseThrow();
            Companions.dismiss(oldest);
            // Removal is by identity, so the list shrinks and the loop ends.
            summons = summons.stream().filter(m -> m != oldest).toList();
        }
    }

    private static boolean isFigurine(Mob mob) {
        // A mob with no data or no def counts as a non-figurine.
        return Companions.data(mob).flatMap(Companions::def)
                .map(d -> d.sort() == CompanionDef.Sort.FIGURINE).orElse(false);
    }
}
