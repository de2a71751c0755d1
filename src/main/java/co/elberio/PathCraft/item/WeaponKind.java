package co.elberio.PathCraft.item;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.combat.Combatants;
import co.elberio.PathCraft.combat.TwoWeapons;
import co.elberio.PathCraft.combat.WeaponService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.WeaponBonuses;
import co.elberio.PathCraft.model.WeaponDef;
import co.elberio.PathCraft.rules.FeedbackRules;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * What the tooltip shows for a weapon. The numbers come from the same rules the attack itself
 * uses.
 */
public final class WeaponKind {

    /** The weapon's group and proficiency, marked light or finesse where it applies; null if not a weapon. */
    public static Component line(ItemStack stack) {
        WeaponDef def = WeaponService.typeOf(stack);
        if (def == null) return null;
        // Light is checked first, so a weapon that is both light and finesse shows as light.
        String key = def.light() ? "pathcraft.weapon.kind.light"
                : def.finesse() ? "pathcraft.weapon.kind.finesse" : "pathcraft.weapon.kind";
        return Component.m_237110_(key,
                Component.m_237115_("pathcraft.weapon_group." + def.group()),
                Component.m_237115_("pathcraft.weapon_proficiency." + def.proficiency()));
    }

    /**
     * The attack bonus the player has with this weapon, plus the two-weapon penalty when there is
     * one; null if not a weapon. Shown in red when the player is not proficient.
     */
    public static Component toHit(Player player, ItemStack stack) {
        WeaponService.Used weapon = WeaponService.ofItem(stack);
        if (weapon == null) return null;
        CompiledCharacter c = CharacterService.compiled(player);
        WeaponDef def = weapon.def();
        // A weapon counts as ranged by its bow or crossbow group, or by having any projectiles at
        // all.
        boolean ranged = def.group().equals("bows") || def.group().equals("crossbows")
                || !def.projectiles().isEmpty();
        // This is an identity check. Only the very stack held in the off hand counts as off-hand;
        // an equal copy does not.
        boolean offhand = stack == player.m_21206_();
        double attack = Combatants.attackBonus(player, c, CharacterEvents.of(player).toggles(),
                weapon, ranged, false, offhand);
        double twoWeapon = TwoWeapons.penalty(player, c, def, ranged, offhand);
        boolean proficient = WeaponBonuses.proficient(c, def);
        MutableComponent line = Component.m_237110_(proficient
                ? "pathcraft.weapon.to_hit" : "pathcraft.weapon.to_hit.untrained",
                FeedbackRules.signed(attack), FeedbackRules.trim(4.0));
        // Append the two-weapon penalty when there is one.
        if (twoWeapon != 0) {
            // The penalty is shown with its sign flipped. For example, a value of -2 is passed as
            // 2.
            line = line.m_7220_(Component.m_237110_("pathcraft.weapon.to_hit.two_weapons",
                    FeedbackRules.trim(-twoWeapon)));
        }
        // Red marks an untrained weapon, matching the untrained translation key chosen above.
        return line.m_130940_(proficient ? ChatFormatting.GRAY : ChatFormatting.RED);
    }

    private WeaponKind() {}
}
