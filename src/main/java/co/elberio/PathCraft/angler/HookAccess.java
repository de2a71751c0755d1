package co.elberio.PathCraft.angler;

import co.elberio.PathCraft.PathCraft;

import java.lang.reflect.Field;

import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * The fishing hook's private timers and luck, found once by reflection and kept.
 *
 * <p>A field that cannot be found is logged and left null; reading it gives the
 * fallback and writing it does nothing.
 */
public final class HookAccess {

    /**
     * Each field is looked up once, when the class is first used. A miss is logged then and never
     * retried.
     */
    private static final Field LURED = find("f_37090_");
    private static final Field HOOKED = find("f_37091_");
    private static final Field NIBBLE = find("f_37089_");
    private static final Field LUCK = find("f_37096_");

    private static Field find(String name) {
        try {
            return ObfuscationReflectionHelper.findField(FishingHook.class, name);
        } catch (RuntimeException e) {
            PathCraft.LOGGER.warn(
                    "Profession (Angler) cannot reach the fishing hook's field {}: {}", name, e.toString());
            return null;
        }
    }

    private HookAccess() {}

    /** Whether every field this class needs was found. */
    public static boolean available() {
        // All four fields are needed. The lure gives up if any one is missing, even the luck field
        // it does not read.
        return LURED != null && HOOKED != null && NIBBLE != null && LUCK != null;
    }

    private static int get(Field field, FishingHook hook, int fallback) {
        try {
            // A missing field or a failed read gives the fallback. Every reader here passes 0,
            // which callers take as not biting, not hooked and no wait.
            return field == null ? fallback : field.getInt(hook);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return fallback;
        }
    }

    /** Ticks the hook still waits before a fish is lured. */
    public static int lured(FishingHook hook) {
        return get(LURED, hook, 0);
    }

    /** Sets the ticks the hook still waits before a fish is lured. */
    public static void setLured(FishingHook hook, int ticks) {
        try {
            if (LURED != null) {
                LURED.setInt(hook, ticks);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // a field that cannot be written leaves the wait as it was
        }
    }

    /** Ticks left on the hook's hooked countdown. */
    public static int hooked(FishingHook hook) {
        return get(HOOKED, hook, 0);
    }

    /** Ticks left in the current bite; positive while a fish is biting. */
    public static int nibble(FishingHook hook) {
        return get(NIBBLE, hook, 0);
    }

    /** Sets the ticks left in the current bite. */
    public static void setNibble(FishingHook hook, int ticks) {
        try {
            if (NIBBLE != null) {
                NIBBLE.setInt(hook, ticks);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // a field that cannot be written leaves the bite as it was
        }
    }

    /** The luck the hook was cast with. */
    public static int luck(FishingHook hook) {
        return get(LUCK, hook, 0);
    }
}
