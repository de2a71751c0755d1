/*
 * Totals the situational AC bonuses from a compiled character's pathcraft:ac_bonus features for
 * one incoming hit. bonus passes each feature's condition to applies, turns its bonus_type into a
 * BonusType, and leaves the combining of the typed values to Bonuses.total. The conditions checked
 * are shield, sprinting_vs_projectile and versus_giants.
 */
package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.party.Teamwork;
import co.elberio.PathCraft.rules.BonusType;
import co.elberio.PathCraft.rules.Bonuses;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * Situational AC bonuses a character holds as {@code pathcraft:ac_bonus}
 * features: while holding a shield, against projectiles while sprinting, and
 * against giant attackers.
 */
public final class SituationalAc {

    /** The entity types that count as giants; data packs may populate it. */
    public static final TagKey<EntityType<?>> GIANTS =
            TagKey.m_203882_(Registries.f_256939_,
                    new ResourceLocation("pathcraft", "giants"));

    /** The total AC bonus the defender's features grant against this hit. */
    public static double bonus(Player player, CompiledCharacter c, DamageSource source) {
        List<Bonuses.Typed> applying = new ArrayList<>();
        c.featuresOfType("pathcraft:ac_bonus").forEach(f -> {
            String condition = f.string("condition").orElse(null);
            // A feature with no condition, or with one that applies rejects, adds nothing.
            if (condition == null || !applies(condition, player, source)) return;
            // A missing value counts as 0 and a missing type as untyped.
            applying.add(new Bonuses.Typed(
                    type(f.string("bonus_type").orElse("untyped")),
                    f.number("value", 0.0)));
        });
        return Bonuses.total(applying);
    }

    static boolean applies(String condition, Player player, DamageSource source) {
        // Matching is exact and case-sensitive, so "Shield" falls to the default.
        return switch (condition) {
            case "shield" -> Teamwork.holdsShield(player);
            // A null source never applies.
            case "sprinting_vs_projectile" -> source != null
                    && source.m_269533_(DamageTypeTags.f_268524_)
                    && player.m_20142_();
            case "versus_giants" -> source != null
                    && source.m_7639_() != null
                    && source.m_7639_().m_6095_().m_204039_(GIANTS);
            default -> false;
        };
    }

    private static BonusType type(String id) {
        try {
            // "dodge" becomes "DODGE"; Locale.ROOT keeps the upper-casing independent of the
            // server's locale.
            return BonusType.valueOf(id.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // An unrecognized name counts as UNTYPED instead of failing the whole total.
            return BonusType.UNTYPED;
        }
    }

    private SituationalAc() {
    }
}
