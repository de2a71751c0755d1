/*
 * Gives a player attacker a flat racial attack bonus against a target. The attacker's compiled
 * attack_bonus features go to RacialAttack.bonus, together with a test of whether the target's
 * type is in a given tag and whether WeaponService counts the hit as thrown.
 */
package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.RacialAttack;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The player's half of racial attack bonuses. */
public final class RacialAttacks {

    private RacialAttacks() {}

    /** The flat bonus the attacker's character adds against this target; {@code 0} for non-player attackers. */
    public static double against(LivingEntity attacker, LivingEntity target, DamageSource source) {
        // Any attacker that is not a player gets 0, and no character data is read.
        return attacker instanceof Player player
                ? RacialAttack.bonus(
                        CharacterService.compiled(player).featuresOfType("pathcraft:attack_bonus"),
                        tag -> inTag(target, tag),
                        WeaponService.thrown(source))
                : 0;
    }

    private static boolean inTag(LivingEntity target, String tag) {
        // Only strings that start with "#" are tested as entity-type tags; a plain id never
        // matches, and neither does a tag id that comes back null.
        if (!tag.startsWith("#")) {
            return false;
        }
        ResourceLocation id = ResourceLocation.m_135820_(tag.substring(1));
        return id != null && target.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_, id));
    }
}
