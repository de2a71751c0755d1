// Stand-in for Minecraft 1.20.1: AttributeInstance, one attribute on one entity: base value plus modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public class AttributeInstance {
    private final Attribute attribute;
    private final Consumer<AttributeInstance> onDirty;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new HashSet<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.m_22082_();
    }

    public Attribute m_22099_() { return attribute; }
    public double m_22115_() { return baseValue; }
    public void m_22100_(double value) {
        if (value == baseValue) return;
        baseValue = value;
        onDirty.accept(this);
    }

    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    /** addTransientModifier: a modifier that is not saved. */
    public void m_22118_(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.m_22209_(), m) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        onDirty.accept(this);
    }
    /** addPermanentModifier: a modifier that is saved with the entity. */
    public void m_22125_(AttributeModifier m) {
        m_22118_(m);
        permanent.add(m.m_22209_());
    }
    public void m_22120_(UUID id) {
        if (modifiers.remove(id) != null) { permanent.remove(id); onDirty.accept(this); }
    }
    public void m_22130_(AttributeModifier m) { m_22120_(m.m_22209_()); }

    /** getValue: base, plus additions, times (1 + sum of base multipliers), times each (1 + total multiplier). */
    public double m_22135_() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
        return attribute.m_6740_(value);
    }

    /** replaceFrom: copies base value and modifiers from another instance. */
    public void m_22102_(AttributeInstance other) {
        baseValue = other.baseValue;
        modifiers.clear(); permanent.clear();
        modifiers.putAll(other.modifiers);
        permanent.addAll(other.permanent);
        onDirty.accept(this);
    }

    /** save: base value and permanent modifiers. */
    public net.minecraft.nbt.CompoundTag m_22136_() {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.m_128359_("Name", String.valueOf(net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES.getKey(attribute)));
        tag.m_128347_("Base", baseValue);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (UUID id : permanent) {
            AttributeModifier m = modifiers.get(id);
            net.minecraft.nbt.CompoundTag mt = new net.minecraft.nbt.CompoundTag();
            mt.m_128362_("UUID", id);
            mt.m_128359_("Name", m.m_22214_());
            mt.m_128347_("Amount", m.m_22218_());
            mt.m_128405_("Operation", m.m_22217_().m_22235_());
            list.add(mt);
        }
        // Modifiers is written even when no modifier is permanent; Minecraft's AttributeInstance
        // leaves the key out in that case.
        tag.m_128365_("Modifiers", list);
        return tag;
    }

    /** load */
    public void m_22152_(net.minecraft.nbt.CompoundTag tag) {
        baseValue = tag.m_128459_("Base");
        net.minecraft.nbt.ListTag list = tag.m_128437_("Modifiers", 10);
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.nbt.CompoundTag mt = list.m_128728_(i);
            // An Operation value out of range throws out of load here; Minecraft catches that
            // failure, logs it and skips just that modifier.
            AttributeModifier m = new AttributeModifier(mt.m_128342_("UUID"), mt.m_128461_("Name"), mt.m_128459_("Amount"),
                AttributeModifier.Operation.m_22236_(mt.m_128451_("Operation")));
            modifiers.remove(m.m_22209_());
            modifiers.put(m.m_22209_(), m);
            permanent.add(m.m_22209_());
        }
        onDirty.accept(this);
    }
}
