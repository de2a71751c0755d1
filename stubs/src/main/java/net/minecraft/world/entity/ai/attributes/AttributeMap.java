// Stand-in for Minecraft 1.20.1: AttributeMap, the attribute instances of one living entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.collect.Multimap;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
        // Every attribute of the supplier gets an instance up front, so save writes them all;
        // Minecraft's map creates instances on first lookup and saves only those.
        for (Attribute a : supplier.bases().keySet()) m_22146_(a);
    }

    /** getInstance: null when the entity's type lacks the attribute. */
    public AttributeInstance m_22146_(Attribute a) {
        // Changes are never queued for client sync here; Minecraft's map collects its dirty
        // syncable instances.
        return instances.computeIfAbsent(a, k -> supplier.m_22250_(i -> {}, k));
    }
    public boolean m_22171_(Attribute a) { return m_22146_(a) != null; }
    public double m_22181_(Attribute a) {
        AttributeInstance i = m_22146_(a);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + a);
        return i.m_22135_();
    }
    public Collection<AttributeInstance> instances() { return instances.values(); }

    /** removeAttributeModifiers */
    public void m_22161_(Multimap<Attribute, AttributeModifier> mods) {
        mods.asMap().forEach((a, list) -> {
            AttributeInstance i = instances.get(a);
            if (i != null) list.forEach(i::m_22130_);
        });
    }

    /** addTransientAttributeModifiers */
    public void m_22178_(Multimap<Attribute, AttributeModifier> mods) {
        mods.forEach((a, m) -> {
            AttributeInstance i = m_22146_(a);
            if (i != null) { i.m_22130_(m); i.m_22118_(m); }
        });
    }

    /** save */
    public net.minecraft.nbt.ListTag m_22180_() {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (AttributeInstance i : instances.values()) if (i != null) list.add(i.m_22136_());
        return list;
    }

    /** load */
    public void m_22168_(net.minecraft.nbt.ListTag list) {
        for (int n = 0; n < list.size(); n++) {
            net.minecraft.nbt.CompoundTag t = list.m_128728_(n);
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(t.m_128461_("Name"));
            Attribute a = id == null ? null : net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES.getValue(id);
            AttributeInstance i = a == null ? null : m_22146_(a);
            if (i != null) i.m_22152_(t);
        }
    }
}
