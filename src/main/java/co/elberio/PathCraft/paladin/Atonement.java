package co.elberio.PathCraft.paladin;

import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.spell.SpellTargeting;

import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/** Atonement: touch the Fallen with an atonement material to end their Fall. Pure consequences:
 *  Fallen recovery itself lives in {@link Fallen}. */
public final class Atonement {

    /**
     * DONE only after every Fall was ended; NOBODY when the target has no forfeit class;
     * NO_MATERIAL when the caster could not pay and nothing was restored.
     */
    public enum Result { DONE, NOBODY, NO_MATERIAL }

    private Atonement() {}

    /** The fallen the caster is looking at: another player with a forfeit class. */
    public static Optional<ServerPlayer> aimed(ServerPlayer caster, double range) {
        // The filter skips the caster and every player without a forfeit class, so a player who
        // has not fallen is never a target.
        return SpellTargeting.aimed(caster, range,
                        e -> e instanceof ServerPlayer p && p != caster && !Fallen.classes(p).isEmpty())
                .map(e -> (ServerPlayer) e);
    }

    /** Cast Atonement: resolve the target, charge the material, end every Fall. */
    public static boolean cast(ServerPlayer caster, FeatureSpec effect, double range) {
        Optional<ServerPlayer> target = aimed(caster, range);
        if (target.isEmpty()) {
            caster.m_5661_(Component.m_237115_("pathcraft.spell.hint.fallen"), true);
            return false;
        }
        // With no "material" and no "cost" given, the price is five gold ingots.
        Item material = ForgeRegistries.ITEMS.getValue(net.minecraft.resources.ResourceLocation
                .m_135820_(effect.string("material").orElse("minecraft:gold_ingot")));
        int cost = effect.integer("cost", 5);
        Result result = atone(caster, target.get(), material, cost);
        if (result == Result.NO_MATERIAL)
            caster.m_5661_(Component.m_237110_("pathcraft.atone.no_material", cost), true);
        // Particles only on success, and only when the caster's level is a server level.
        if (result == Result.DONE && caster.m_9236_() instanceof ServerLevel sl)
            sl.m_8767_(ParticleTypes.f_123810_, target.get().m_20185_(),
                    target.get().m_20186_() + 1.0, target.get().m_20189_(), 30, 0.5, 0.8, 0.5, 0.05);
        return result == Result.DONE;
    }

    /** Raw atonement: end every forfeit class of the fallen. A caster with instant build pays no
     *  material. */
    public static Result atone(ServerPlayer caster, ServerPlayer fallen, Item material, int cost) {
        // Checked before charging, so a target with nothing to atone costs nothing.
        if (Fallen.classes(fallen).isEmpty()) return Result.NOBODY;
        // Payment comes before any restore: if the take fails, no class is restored.
        if (!caster.m_150110_().f_35937_ && !co.elberio.PathCraft.death.Raising.take(caster, material, cost))
            return Result.NO_MATERIAL;
        // Snapshot — restore() mutates the forfeit map.
        Fallen.classes(fallen).stream().toList().forEach(classId -> Fallen.restore(fallen, classId));
        return Result.DONE;
    }
}
