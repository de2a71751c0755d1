// Stand-in for Minecraft 1.20.1: DamageSources, the factory of damage sources a level and its entities hand out.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSources() {}

    /**
     * Each call makes a new source from the bare key; the game's factory, built on registry
     * access, reuses one source per entity-less type.
     */
    private DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(key); }

    public DamageSource m_269264_() { return source(DamageTypes.GENERIC); }
    /** genericKill */
    public DamageSource m_287172_() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource m_269425_() { return source(DamageTypes.MAGIC); }
    /** onFire */
    public DamageSource m_269387_() { return source(DamageTypes.ON_FIRE); }
    public DamageSource magic() { return m_269425_(); }
    public DamageSource m_269251_() { return source(DamageTypes.WITHER); }
    /** dryOut */
    public DamageSource m_269483_() { return source(DamageTypes.DRY_OUT); }
    /** indirectMagic(direct, causing) */
    public DamageSource m_269104_(Entity direct, Entity causing) { return new DamageSource(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return m_269104_(direct, causing); }
    /** playerAttack */
    public DamageSource m_269075_(Player player) { return new DamageSource(DamageTypes.f_268464_, player, player); }
    public DamageSource playerAttack(Player player) { return m_269075_(player); }
}
