package co.elberio.PathCraft.nature;

import co.elberio.PathCraft.PathCraft;

import java.lang.reflect.Field;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * The undergrowth that Woodland Stride ignores: the blocks in the {@code pathcraft:undergrowth} tag.
 *
 * <p>The slow an entity takes from such a block is recorded in {@link Entity}'s stuck speed multiplier
 * field, reached here by reflection. A missing field degrades to a no-op.</p>
 */
public final class Undergrowth {

    public static final TagKey<Block> TAG = TagKey.m_203882_(Registries.f_256747_,
        Objects.requireNonNull(ResourceLocation.m_135820_("pathcraft:undergrowth")));

    /**
     * Looked up once when the class loads. When it is null, stuck() reports no slow and both free
     * methods return false.
     */
    private static final Field STUCK = find("f_19865_");

    private static Field find(String name) {
        try {
            return ObfuscationReflectionHelper.findField(Entity.class, name);
        } catch (RuntimeException e) {
            PathCraft.LOGGER.warn("Woodland Stride cannot reach the entity's field {}: {}", name, e.toString());
            return null;
        }
    }

    /** The entity's recorded slow — {@link Vec3#f_82478_} when the field is missing or cannot be read. */
    public static Vec3 stuck(Entity entity) {
        try {
            // Any failure to read counts as "no slow", so callers treat an unreadable entity as
            // not stuck.
            return STUCK == null ? Vec3.f_82478_ : (Vec3) STUCK.get(entity);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return Vec3.f_82478_;
        }
    }

    /** Whether the entity's field could be reached at all. */
    public static boolean available() {
        return STUCK != null;
    }

    /** True when any block the entity's box touches is part of the undergrowth. */
    public static boolean inside(Entity entity) {
        // The 1.0E-7 margin lets a block that only touches the box's face still count.
        AABB box = entity.m_20191_().m_82406_(1.0E-7);
        // Every block position between the box's two corner blocks is checked, and the loop stops
        // at the first tagged one.
        for (BlockPos pos : BlockPos.m_121940_(
                BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            BlockState state = entity.m_9236_().m_8055_(pos);
            if (state.m_204336_(TAG)) return true;
        }
        return false;
    }

    /**
     * If the entity has a recorded slow and is inside the undergrowth, clears the slow.
     * {@code true} when something was actually freed.
     */
    public static boolean free(Entity entity) {
        // The cheap checks come before the block scan: the field must be reachable and the slow
        // must be above 1.0E-7. The scan runs last.
        if (STUCK == null || stuck(entity).m_82556_() <= 1.0E-7 || !inside(entity)) return false;
        try {
            // The written value is the same one stuck() falls back to, so a cleared entity reads
            // as not stuck on the next check.
            STUCK.set(entity, Vec3.f_82478_);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Unlike {@link #free}, clears <em>any</em> recorded slow — not only one taken in the undergrowth.
     * {@code true} when something was actually freed.
     */
    public static boolean freeAny(Entity entity) {
        // These are the same guards as free() without the undergrowth check, so a slow from any
        // block is cleared.
        if (STUCK == null || stuck(entity).m_82556_() <= 1.0E-7) return false;
        try {
            STUCK.set(entity, Vec3.f_82478_);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    private Undergrowth() {}
}
