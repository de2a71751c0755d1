// Stand-in for Minecraft 1.20.1: MobEffect, a registered status effect with its category, colour,
// attribute modifiers and per-tick action.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * isDurationEffectTick is always false in this base class and applyEffectTick does nothing. The
 * game's base class runs regeneration, poison, wither and hunger itself, while this stub leaves
 * that to the subclasses in MobEffects.
 */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory m_19483_() { return category; }
    public int m_19484_() { return color; }
    /** isInstantenous */
    public boolean m_8093_() { return false; }
    /** isBeneficial */
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }

    public String m_19481_() {
        if (descriptionId == null) {
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(this);
            // An unregistered effect reads effect.unknown here, and slashes in the path are kept;
            // the game's id helper uses its own placeholder and turns slashes into dots.
            if (id == null) return "effect.unknown";
            descriptionId = "effect." + id.m_135827_() + "." + id.m_135815_();
        }
        return descriptionId;
    }
    public Component m_19482_() { return Component.m_237115_(m_19481_()); }

    /** addAttributeModifier: the modifier this effect puts on the attribute (amount scaled by amplifier + 1). */
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation op) {
        modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), m_19481_(), amount, op));
        return this;
    }

    /** addAttributeModifiers */
    public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
        modifiers.forEach((attribute, m) -> {
            AttributeInstance i = map.m_22146_(attribute);
            if (i == null) return;
            i.m_22130_(m);
            i.m_22125_(new AttributeModifier(m.m_22209_(), m_19481_() + " " + amplifier, m.m_22218_() * (amplifier + 1), m.m_22217_()));
        });
    }

    /** removeAttributeModifiers */
    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) {
        modifiers.forEach((attribute, m) -> {
            AttributeInstance i = map.m_22146_(attribute);
            if (i != null) i.m_22130_(m);
        });
    }

    /** applyInstantenousEffect: an instant effect scaled by the health factor (a splash's falloff). */
    public void m_19461_(net.minecraft.world.entity.Entity source, net.minecraft.world.entity.Entity indirect, LivingEntity target, int amplifier, double health) {
        m_6742_(target, amplifier);
    }

    /** isDurationEffectTick: whether applyEffectTick runs this tick. */
    public boolean m_6584_(int duration, int amplifier) { return false; }

    /** applyEffectTick */
    public void m_6742_(LivingEntity entity, int amplifier) {}

    @Override
    public String toString() { return m_19481_(); }
}
