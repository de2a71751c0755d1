package co.elberio.PathCraft.character;

import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.item.Enhancement;
import co.elberio.PathCraft.item.Lightweight;
import co.elberio.PathCraft.item.Masterwork;
import co.elberio.PathCraft.model.ArmorClassDef;
import co.elberio.PathCraft.model.ArmorEnvironment;
import co.elberio.PathCraft.rules.ArmorWeights;
import co.elberio.PathCraft.rules.Quality;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;

/**
 * Armour's numbers: armor points and toughness from the player's attributes,
 * the weight class from the data registry's armor classes keyed by material,
 * with a stat-based fallback for materials no class names.
 */
public final class ArmorService {

    private ArmorService() {}

    /** The armour environment right now, assembled from the worn pieces. */
    public static ArmorEnvironment environment(Player player) {
        ArmorWeights.Result equipped = ArmorWeights.combine(
            piece(player.m_6844_(EquipmentSlot.HEAD)),
            piece(player.m_6844_(EquipmentSlot.CHEST)),
            piece(player.m_6844_(EquipmentSlot.LEGS)),
            piece(player.m_6844_(EquipmentSlot.FEET)),
            PathCraftConfig.armorPenalties());
        // Spell-granted armor points are subtracted, so the environment counts only worn armour's
        // points.
        return ArmorEnvironment.of(
            // armor points granted by spells are not the worn armour's, so they come off here
            player.m_21133_(Attributes.f_22284_) - CharacterEffects.spellArmorPoints(player),
            player.m_21133_(Attributes.f_22285_), equipped);
    }

    /** A stack's weight class with all modifiers applied — NONE when it is no armour. */
    public static ArmorWeights.Weight weightOf(ItemStack stack) {
        ArmorWeights.Piece piece = piece(stack);
        return piece == null ? ArmorWeights.Weight.NONE : piece.weight();
    }

    /** A piece as the rules model sees it — null when the stack is no armour. */
    static ArmorWeights.Piece piece(ItemStack stack) {
        if (!(stack.m_41720_() instanceof ArmorItem armor)) return null;
        // keyed by the material the item names; a material no class has gets the fallback below
        String key = armor.m_40401_().m_6082_();
        // Bare material names get the "minecraft:" namespace ("iron" becomes "minecraft:iron");
        // names with a colon stay as they are.
        key = key.contains(":") ? key : "minecraft:" + key;
        ArmorWeights.Piece piece = PathCraftData.armorClass(key)
            .map(ArmorClassDef::piece)
            .orElseGet(() -> fallback(armor));
        // masterwork: a better armour check penalty, nothing else changes
        if (Masterwork.is(stack)) {
            piece = new ArmorWeights.Piece(piece.weight(), piece.maxDex(),
                Quality.armorCheckPenalty(piece.armorCheckPenalty(), true),
                piece.arcaneSpellFailure());
        }
        if (Lightweight.is(stack)) {
            piece = piece.lightweight();
        }
        // enhancement bonus of the stack
        return piece.enhanced(Enhancement.of(stack));
    }

    /**
     * A piece's BASE weight class — before masterwork, lightweight or
     * enhancement. NONE when the stack is no armour.
     */
    public static ArmorWeights.Weight baseWeightOf(ItemStack stack) {
        // Must normalise the key exactly as piece() does, or base and final weight could come from
        // different classes.
        if (!(stack.m_41720_() instanceof ArmorItem armor)) return ArmorWeights.Weight.NONE;
        String key = armor.m_40401_().m_6082_();
        key = key.contains(":") ? key : "minecraft:" + key;
        return PathCraftData.armorClass(key)
            .map(ArmorClassDef::piece).orElseGet(() -> fallback(armor)).weight();
    }

    /**
     * The fallback for a piece no armour class names: the weight class from
     * the material's own stats (any toughness = heavy, chestplate defense of
     * 6 or more = medium, anything else = light).
     */
    private static ArmorWeights.Piece fallback(ArmorItem armor) {
        ArmorMaterial material = armor.m_40401_();
        // Any toughness means heavy: max Dex 1, armour check penalty 5, spell failure 0.35.
        if (material.m_6651_() > 0.0F) {
            return new ArmorWeights.Piece(ArmorWeights.Weight.HEAVY, 1, 5, 0.35);
        }
        int chestArmor = material.m_7366_(ArmorItem.Type.CHESTPLATE);
        // Vanilla iron (chestplate 6) lands here as medium; chainmail (5) and leather (3) fall
        // through to light.
        if (chestArmor >= 6) {
            return new ArmorWeights.Piece(ArmorWeights.Weight.MEDIUM, 3, 4, 0.30);
        }
        return new ArmorWeights.Piece(ArmorWeights.Weight.LIGHT, 4, 2, 0.20);
    }
}
