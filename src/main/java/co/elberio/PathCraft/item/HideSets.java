/*
 * Checks the four armor slots in turn and returns the single prebuilt Stealth feature only when
 * each holds armor made of shadowhide. An empty slot, a non-armor item or any other material
 * returns an empty list at once.
 */
package co.elberio.PathCraft.item;

import co.elberio.PathCraft.model.FeatureSpec;

import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;

/**
 * Set bonuses for hide armor. A full set of shadowhide — head, chest, legs and feet —
 * grants a Stealth bonus.
 */
public final class HideSets {

    /** +2 enhancement bonus to Stealth. */
    private static final FeatureSpec SHADOWHIDE_STEALTH = FeatureSpec.parse(JsonParser.parseString("""
        {"type":"pathcraft:skill_bonus","skill":"pathcraft:stealth","value":2,
         "bonus_type":"enhancement","label":"pathcraft:shadowhide_set"}"""));

    public static List<FeatureSpec> features(Player player) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                                                      EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // The material is compared by identity, which works because HideMaterial constants are
            // enum singletons.
            if (!(player.m_6844_(slot).m_41720_() instanceof ArmorItem armor)
                    || armor.m_40401_() != HideMaterial.SHADOWHIDE) {
                return List.of();
            }
        }
        // Every call returns the same FeatureSpec instance, which is parsed once when the class
        // loads.
        return List.of(SHADOWHIDE_STEALTH);
    }

    private HideSets() {}
}
