/*
 * Marks one favored-enemy creature as a player's quarry. The spell handler apply finds the aimed
 * entity and passes it to mark. mark stores the target's UUID and an expiry time in the player's
 * persistent data. of and is read those entries back, and they count a mark as current only until
 * it expires and while the entity still resolves and passes m_6084_.
 */
package co.elberio.PathCraft.ranger;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.rules.HunterRules;
import co.elberio.PathCraft.spell.SpellEffects;
import co.elberio.PathCraft.spell.SpellTargeting;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The hunt: {@code pathcraft:quarry} marks a favored-enemy creature in the
 * caster's aim for a day; {@link Favored#against} adds an attack bonus
 * against the marked quarry.
 */
public final class Quarry {

    public static final String SPELL = "pathcraft:quarry";
    private static final String TARGET = "pathcraft_quarry";
    private static final String UNTIL = "pathcraft_quarry_until";
    public static final double RANGE = 32.0;

    /**
     * NO_TARGET is produced only by apply. It also becomes the message key
     * pathcraft.quarry.no_target.
     */
    public enum Result { MARKED, NO_TARGET, NOT_FAVORED, HAS_QUARRY }

    /** Whether a domain power grants the quarry spell. */
    public static boolean able(CompiledCharacter c) {
        // Only domain_power features whose spell string is exactly SPELL grant the ability.
        return c.featuresOfType("pathcraft:domain_power")
                .anyMatch(f -> f.string("spell").filter(SPELL::equals).isPresent());
    }

    public static Optional<UUID> of(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // A missing target or an expiry at or before the current game time counts as no quarry.
        if (!data.m_128403_(TARGET) || data.m_128454_(UNTIL) <= player.m_9236_().m_46467_()) return Optional.empty();
        UUID id = data.m_128342_(TARGET);
        // The UUID is resolved only in the player's current level, so a quarry in another level
        // reads as absent.
        return player.m_9236_() instanceof ServerLevel level
                && level.m_8791_(id) instanceof LivingEntity target && target.m_6084_()
                ? Optional.of(id) : Optional.empty();
    }

    public static boolean is(Player player, LivingEntity target) {
        return player instanceof ServerPlayer ranger
                && of(ranger).filter(id -> id.equals(target.m_20148_())).isPresent();
    }

    public static Result mark(ServerPlayer player, LivingEntity target) {
        CompiledCharacter c = CharacterService.compiled(player);
        // The favored check comes before the active-quarry check, so a non-favored target reports
        // NOT_FAVORED even while a quarry is held.
        if (Favored.bonus(c, target) <= 0) return Result.NOT_FAVORED;
        // An expired or dead quarry does not block a new mark, because of() already returns empty
        // for it.
        if (of(player).isPresent()) return Result.HAS_QUARRY;
        player.getPersistentData().m_128362_(TARGET, target.m_20148_());
        player.getPersistentData().m_128356_(UNTIL,
                player.m_9236_().m_46467_() + HunterRules.QUARRY_TICKS);
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(), 20, 0.4, 0.5, 0.4, 0.1);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11841_,
                    SoundSource.PLAYERS, 0.8f, 0.7f);
        }
        return Result.MARKED;
    }

    /** Spell handler for {@code pathcraft:quarry}. */
    public static boolean apply(SpellEffects.Context ctx, FeatureSpec effect) {
        ServerPlayer player = ctx.caster();
        // Aims up to RANGE blocks and ignores players, which keeps players from ever being marked.
        Optional<LivingEntity> looked = SpellTargeting.aimed(player, RANGE,
                e -> e.m_6084_() && !(e instanceof Player));
        Result result = looked.isEmpty() ? Result.NO_TARGET : mark(player, looked.get());
        if (result != Result.MARKED)
            player.m_5661_(Component.m_237115_("pathcraft.quarry." + result.name().toLowerCase(Locale.ROOT)), true);
        return result == Result.MARKED;
    }

    private Quarry() {}
}
