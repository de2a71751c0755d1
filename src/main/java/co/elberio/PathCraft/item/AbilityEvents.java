/*
 * Applies two passive ability effects from Forge event listeners. Attack-speed features on a
 * main-hand item are summed into one attribute modifier whenever the game gathers that item's
 * modifiers. Energy-resistance features on worn items cut incoming player damage on the server.
 * Both effects read feature data only through ItemAbilities.
 */
package co.elberio.PathCraft.item;

import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.model.FeatureSpec;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The passive live effects an ability produces without being activated.
 *
 * <ul>
 *   <li><b>Speed</b> — an attack-speed multiplier on the main-hand item.</li>
 *   <li><b>Energy resistance</b> — worn, it damps damage of the listed types.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class AbilityEvents {

    /**
     * A name-based UUID built from a fixed string, so the modifier carries the same id on every
     * event and across restarts.
     */
    private static final UUID SPEED =
            UUID.nameUUIDFromBytes("pathcraft:speed_ability".getBytes(StandardCharsets.UTF_8));

    /** Speed as the vanilla attack-speed attribute. */
    @SubscribeEvent
    public static void onModifiers(ItemAttributeModifierEvent event) {
        if (event.getSlotType() != EquipmentSlot.MAINHAND) return;
        if (!event.getItemStack().m_41782_()) return;
        // Sums the percent of every attack_speed feature, counting 0 where a feature has none. For
        // example, features of 10 and 15 give 25, which becomes a 0.25 MULTIPLY_TOTAL modifier, or
        // 1.25 times the final attack speed.
        double percent = ItemAbilities.features(event.getItemStack()).stream()
                .filter(f -> f.is("pathcraft:attack_speed"))
                .mapToDouble(f -> f.number("percent", 0.0)).sum();
        if (percent > 0) event.addModifier(Attributes.f_22283_,
                new AttributeModifier(SPEED, "Speed ability", percent / 100.0,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /** Energy resistance — a worn item absorbs a set amount of a matching damage type. */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_ || event.getAmount() <= 0) return;

        // Keeps only the largest matching amount, so two resistances to the same damage do not add
        // up.
        double best = 0;
        for (FeatureSpec f : ItemAbilities.worn(player)) {
            if (!f.is("pathcraft:energy_resistance")) continue;
            // A damage_tag that fails to parse gives null, and that feature is skipped.
            ResourceLocation tag = ResourceLocation.m_135820_(f.string("damage_tag").orElse(""));
            if (tag == null) continue;
            if (event.getSource().m_269533_(TagKey.m_203882_(Registries.f_268580_, tag)))
                best = Math.max(best, f.number("amount", 0.0));
        }
        // Subtracts the amount scaled by the config value and floors the result at zero. For
        // example, 8 damage against amount 5 with scale 1.0 leaves 3; with scale 2.0 it leaves 0.
        if (best > 0)
            event.setAmount((float) Math.max(0.0, event.getAmount()
                    - best * PathCraftConfig.DAMAGE_SCALE.get()));
    }

    private AbilityEvents() {}
}
