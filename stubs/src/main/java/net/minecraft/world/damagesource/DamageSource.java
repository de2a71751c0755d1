// Stand-in for Minecraft 1.20.1: DamageSource, one instance of damage: its type and the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public class DamageSource {
    /** Makes sure the vanilla damage types are registered before any source looks its type up. */
    private static final ResourceKey<DamageType> VANILLA = DamageTypes.f_268464_;

    private final ResourceKey<DamageType> key;
    private final DamageType type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        this.key = key;
        this.type = ForgeRegistries.byKey(Registries.f_268580_).getValue(key.m_135782_());
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> key) { this(key, null, null); }

    /** getEntity: the one responsible (the shooter of an arrow). */
    public Entity m_7639_() { return causingEntity; }
    /** getDirectEntity: what actually hit (the arrow). */
    public Entity m_7640_() { return directEntity; }
    public DamageType m_269150_() { return type; }
    /** getMsgId */
    public String m_19385_() { return type == null ? key.m_135782_().m_135815_() : type.f_268677_(); }
    /** is(key) */
    public boolean m_276093_(ResourceKey<DamageType> key) { return this.key == key; }
    /** is(tag): whether this source's damage type is in the tag. */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return tag.contains(key.m_135782_());
    }

    /** getLocalizedDeathMessage */
    public Component m_6157_(LivingEntity victim) {
        String base = "death.attack." + m_19385_();
        Entity killer = causingEntity != null ? causingEntity : directEntity;
        // With a killer this uses the ".player" key. Minecraft then uses the plain key, or ".item"
        // for a named held item. It keeps ".player" for a kill credit when no entity is set, which
        // this stub never consults.
        return killer == null ? Component.m_237110_(base, victim.m_5446_())
            : Component.m_237110_(base + ".player", victim.m_5446_(), killer.m_5446_());
    }

    @Override
    public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
