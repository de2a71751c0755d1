/*
 * Turns a thrown flask into a one-shot burst that runs on the server. On a hit, the projectile
 * passes the impact point to burst, which reads the carried AlchemicalItem's kind and applies a
 * per-kind effect through splash. splash queries a box around the point and skips the thrower and
 * any creature the throwing player may not harm. BOMB flasks defer to bombBurst, which switches on
 * the string stored by setBomb; its demolition variant also calls demolish to break nearby blocks.
 * Non-bomb damage is scaled by the configured spell damage scale, while bombs use the stored
 * bombDamage as it is.
 */
package co.elberio.PathCraft.entity;

import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.item.AlchemicalItem;
import co.elberio.PathCraft.spell.Scheduler;
import co.elberio.PathCraft.spell.SpellEffects;
import co.elberio.PathCraft.spell.SpellTargeting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/**
 * The thrown-flask projectile. It bursts itself the moment it touches
 * anything, with an effect chosen by the flask's kind.
 */
public final class ThrownAlchemy extends ThrowableItemProjectile {

    /** Radius of the box around the burst point in which creatures are hit. */
    private static final double SPLASH_RADIUS = 2.0;

    /** Average-case damage bases (1d6 and 2d4). */
    private static final double AVERAGE_D6 = 3.5;

    /**
     * Used for HOLY and UNHOLY flasks. At a damage scale of 1.0 it gives a blow of 5, against 4
     * for the other kinds.
     */
    private static final double AVERAGE_2D4 = 5.0;

    /** Creature-type tags: HOLY flasks harm UNDEAD, UNHOLY flasks harm OUTSIDER. */
    public static final TagKey<EntityType<?>> UNDEAD = creatureType("undead");

    public static final TagKey<EntityType<?>> OUTSIDER = creatureType("outsider");

    /**
     * Builds an entity-type tag key named pathcraft:creature_type/<name>. Which types belong to it
     * comes from tag data, not from this code.
     */
    private static TagKey<EntityType<?>> creatureType(String name) {
        return TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("pathcraft", "creature_type/" + name));
    }

    /** Bomb damage and effect type, set through setBomb. */
    private double bombDamage;

    /**
     * Defaults to "fire", and bombDamage defaults to 0. A BOMB flask whose setBomb was never
     * called therefore bursts as fire with the minimum blow of 1.
     */
    private String bombType = "fire";

    public ThrownAlchemy(EntityType<? extends ThrownAlchemy> type, Level level) {
        super(type, level);
    }

    /**
     * Only BOMB flasks read these values. They are read at impact, so set them before the flask
     * can hit anything.
     */
    public void setBomb(double damage, String effectType) {
        this.bombDamage = damage;
        this.bombType = effectType;
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42452_;
    }

    @Override
    protected void m_6532_(HitResult hit) {
        // The superclass hit handling runs first. burst then gets the hit result's point, so the
        // same effect follows whatever the flask touched.
        super.m_6532_(hit);
        burst(hit.m_82450_());
    }

    public void burst(Vec3 at) {
        // Returning on the client side keeps every effect, including the SMOKE cloud, on the
        // server's copy.
        if (this.m_9236_().f_46443_) return; // effects run on the server only

        ItemStack stack = this.m_7846_();
        // Only an AlchemicalItem has a kind to switch on. Any other item returns here with no
        // effect.
        if (!(stack.m_41720_() instanceof AlchemicalItem flask)) return;

        ServerLevel server = (ServerLevel) this.m_9236_();
        // A thrower that is not a LivingEntity, or no thrower at all, leaves owner null. splash
        // then excludes nobody as the thrower and skips the player permission check, and demolish
        // breaks nothing.
        LivingEntity owner = this.m_19749_() instanceof LivingEntity living ? living : null;
        DamageSource source = this.m_269291_().m_269104_(this, owner);
        // At scale 1.0 this gives round(3.5) = 4, and at 2.0 it gives 7. At 0.1 it gives
        // round(0.35) = 0, which the max lifts to 1. It is computed once per burst and shared by
        // the FIRE, ACID and THUNDER branches.
        final int damage = (int) Math.max(1, Math.round(AVERAGE_D6 * PathCraftConfig.SPELL_DAMAGE_SCALE.get()));

        switch (flask.kind()) {
            case FIRE -> {
                splash(server, at, owner, e -> {
                    e.m_6469_(source, damage);
                    e.m_20254_(4);
                });
                server.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 30, 0.6, 0.3, 0.6, 0.04);
                server.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11874_, SoundSource.PLAYERS, 1, 1);
            }
            case ACID -> {
                splash(server, at, owner, e -> e.m_6469_(source, damage));
                server.m_8767_(ParticleTypes.f_123753_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 30, 0.6, 0.3, 0.6, 0.04);
                server.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_12388_, SoundSource.PLAYERS, 1, 1.2F);
            }
            case THUNDER -> {
                splash(server, at, owner, e -> {
                    // THUNDER hits one point lighter, 3 at a scale of 1.0, but never below 1.
                    e.m_6469_(source, Math.max(1, damage - 1));
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1)); // a moment's unsteadiness
                });
                server.m_8767_(ParticleTypes.f_235902_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0, 0, 0, 0);
                server.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_12090_, SoundSource.PLAYERS, 0.8F, 1.8F);
            }
            case HOLY, UNHOLY -> {
                // HOLY and UNHOLY share one branch, and the kind picks the tag, particles, sound
                // and pitch. Creatures outside the chosen tag are still reached by splash but take
                // nothing.
                boolean holy = flask.kind() == AlchemicalItem.Kind.HOLY;
                TagKey<EntityType<?>> against = holy ? UNDEAD : OUTSIDER;
                // Scale 1.0 gives round(5.0) = 5, and scale 0.5 gives round(2.5) = 3.
                final int blow = (int) Math.max(1, Math.round(AVERAGE_2D4 * PathCraftConfig.SPELL_DAMAGE_SCALE.get()));
                splash(server, at, owner, e -> {
                    if (e.m_6095_().m_204039_(against)) e.m_6469_(source, blow);
                });
                server.m_8767_(holy ? ParticleTypes.f_123810_ : ParticleTypes.f_123745_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 24, 0.5, 0.4, 0.5, 0.03);
                server.m_5594_(null, BlockPos.m_274446_(at), holy ? SoundEvents.f_144243_ : SoundEvents.f_12404_, SoundSource.PLAYERS, 1, holy ? 1.2F : 0.8F);
            }
            // Bombs take their damage and variant from setBomb instead of the config scale.
            case BOMB -> bombBurst(server, at, owner, source);
            case TANGLE -> {
                // TANGLE deals no damage: it only applies the effect, for 140 at amplifier 3.
                splash(server, at, owner, e -> e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 140, 3)));
                server.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 20, 0.8, 0.2, 0.8, 0.01);
                server.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_12642_, SoundSource.PLAYERS, 1, 1);
            }
            case SMOKE -> {
                // A lingering fog cloud — the AreaEffectCloud machinery owns the lingering and the stepping-out.
                AreaEffectCloud cloud = new AreaEffectCloud(server, at.f_82479_, at.f_82480_, at.f_82481_);
                cloud.m_19718_(owner);
                cloud.m_19712_(3.5F);
                cloud.m_19734_(200);
                cloud.m_19724_(ParticleTypes.f_123755_);
                cloud.m_19716_(new MobEffectInstance(MobEffects.f_216964_, 60, 0, true, false));
                // Unlike the other kinds, SMOKE leaves a separate entity in the world after the
                // flask itself is removed. The cloud's lifetime and effect come from the calls
                // above.
                server.m_7967_(cloud);
                server.m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11937_, SoundSource.PLAYERS, 1, 0.8F);
            }
        }
        // Reached after every branch, including BOMB; the two early returns above skip it.
        this.m_146870_();
    }

    /**
     * The bomb variants, chosen by bombType; any unknown type bursts as fire.
     */
    private void bombBurst(ServerLevel server, Vec3 at, LivingEntity owner, DamageSource source) {
        // A bombDamage of 5.0 gives a blow of 5, while 0.4 rounds to 0 and is raised to 1. Each
        // variant below derives its own values from this blow.
        final int blow = (int) Math.max(1, Math.round(bombDamage));
        BlockPos where = BlockPos.m_274446_(at);
        // Matching is exact and case-sensitive, so "Frost" falls through to the default fire
        // burst.
        switch (bombType) {
            case "frost" -> {
                splash(server, at, owner, e -> {
                    e.m_6469_(source, blow);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
                });
                server.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 36, 0.7, 0.4, 0.7, 0.05);
                server.m_5594_(null, where, SoundEvents.f_11983_, SoundSource.PLAYERS, 1, 1.4F);
            }
            case "shock" -> {
                splash(server, at, owner, e -> {
                    e.m_6469_(source, blow);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
                });
                server.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 40, 0.7, 0.5, 0.7, 0.3);
                server.m_5594_(null, where, SoundEvents.f_12089_, SoundSource.PLAYERS, 0.8F, 1.6F);
            }
            case "acid" -> {
                // A corrosive spray: the blow plus a short poisoning.
                splash(server, at, owner, e -> {
                    e.m_6469_(source, blow);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 0));
                });
                server.m_8767_(ParticleTypes.f_123753_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 36, 0.6, 0.3, 0.6, 0.04);
                server.m_5594_(null, where, SoundEvents.f_12388_, SoundSource.PLAYERS, 1, 1);
            }
            case "concussive" -> {
                // Lighter blow, full knock away from the burst.
                splash(server, at, owner, e -> {
                    // With blow 5 this is round(4.0) = 4; with blow 1 it is round(0.8) = 1.
                    e.m_6469_(source, Math.max(1, (int) Math.round(blow * 0.8)));
                    // The direction is the horizontal vector from the creature to the burst point;
                    // height plays no part.
                    e.m_147240_(0.9, at.f_82479_ - e.m_20185_(), at.f_82481_ - e.m_20189_());
                });
                server.m_8767_(ParticleTypes.f_235902_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0, 0, 0, 0);
                server.m_5594_(null, where, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.6F);
            }
            case "sticky" -> {
                // The blast sticks, then a delayed second wave lands on whoever is still alive.
                List<LivingEntity> stuck = new ArrayList<>();
                splash(server, at, owner, e -> {
                    e.m_6469_(source, blow);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
                    stuck.add(e);
                });
                // Only entities that still pass the liveness check used by splash get the second
                // wave, after the 60 delay given to Scheduler.after. The wave deals half the blow
                // by integer division: blow 5 gives 2, and blow 1 gives 0, which is lifted to 1.
                Scheduler.after(server.m_7654_(), 60, () ->
                    stuck.stream().filter(LivingEntity::m_6084_).forEach(e -> e.m_6469_(source, Math.max(1, blow / 2))));
                server.m_8767_(ParticleTypes.f_123753_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 30, 0.6, 0.3, 0.6, 0.03);
                server.m_5594_(null, where, SoundEvents.f_11967_, SoundSource.PLAYERS, 1, 0.8F);
            }
            case "demolition" -> {
                // Softer blow, then breaks the surrounding blocks (see demolish).
                splash(server, at, owner, e -> e.m_6469_(source, Math.max(1, (int) Math.round(blow * 0.6))));
                // Blocks break only for a player thrower, while the creature damage above applies
                // to any thrower.
                demolish(server, where, owner);
                server.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 2, 0.4, 0.3, 0.4, 0.0);
                server.m_5594_(null, where, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9F, 1.1F);
            }
            case "smoke" -> {
                // No blast — a lingering fog cloud in place.
                AreaEffectCloud cloud = new AreaEffectCloud(server, at.f_82479_, at.f_82480_, at.f_82481_);
                cloud.m_19718_(owner);
                cloud.m_19712_(3.5F);
                // This cloud lives shorter than the SMOKE flask's cloud, 160 against 200, and
                // carries a different effect.
                cloud.m_19734_(160);
                cloud.m_19724_(ParticleTypes.f_123755_);
                cloud.m_19716_(new MobEffectInstance(MobEffects.f_19610_, 80, 0, true, false));
                server.m_7967_(cloud);
                server.m_5594_(null, where, SoundEvents.f_11937_, SoundSource.PLAYERS, 1, 0.8F);
            }
            default -> {
                // "fire" and any unknown bomb type.
                splash(server, at, owner, e -> {
                    e.m_6469_(source, blow);
                    e.m_20254_(4);
                });
                server.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 36, 0.6, 0.3, 0.6, 0.05);
                server.m_5594_(null, where, SoundEvents.f_11874_, SoundSource.PLAYERS, 1, 0.9F);
            }
        }
    }

    /**
     * A block blast: the 3×3×3 around the strike point (corners excluded),
     * broken as the throwing player with drops, if the griefing rule allows
     * it and no break-event handler cancels it. Unbreakable blocks, block
     * entities, air and blocks harder than 3 are left whole.
     */
    private void demolish(ServerLevel level, BlockPos centre, LivingEntity owner) {
        // Only a server player can act as the breaker passed to the break event and to the block
        // removal. Any other thrower leaves the blocks untouched.
        ServerPlayer player = owner instanceof ServerPlayer p ? p : null;
        if (player == null) return;
        // When SpellEffects has no griefing rule set, this check is skipped and breaking proceeds.
        if (SpellEffects.griefingRule != null
            && !level.m_46469_().m_46207_(SpellEffects.griefingRule)) return;
        // Walks the 27 positions from centre-1 to centre+1 on each axis, the centre included.
        for (BlockPos pos : BlockPos.m_121940_(centre.m_7918_(-1, -1, -1), centre.m_7918_(1, 1, 1))) {
            BlockState state = level.m_8055_(pos);
            float hardness = state.m_60800_(level, pos);
            // A block with hardness exactly 3.0 is still broken, but 3.1 is not. With a cut-off of
            // 2.25, a corner offset such as (1,1,1), whose squared length is 3, is above it. An
            // edge offset such as (1,1,0), at 2, is not, which matches the corner exclusion in the
            // javadoc.
            if (state.m_60795_() || hardness < 0 || hardness > 3.0f || level.m_7702_(pos) != null
                || pos.m_123331_(centre) > 2.25) continue;
            // Posting the event lets other handlers veto each block. A true result skips only that
            // block, and the loop goes on.
            if (MinecraftForge.EVENT_BUS.post(
                new BlockEvent.BreakEvent(level, pos.m_7949_(), state, player))) continue;
            // The true argument is what gives the drops named in the javadoc, with the break
            // credited to player.
            level.m_46953_(pos.m_7949_(), true, player);
        }
    }

    /** Hits everything alive in the splash radius except the thrower and anything the throwing player may not harm. */
    private void splash(ServerLevel level, Vec3 at, LivingEntity owner, Consumer<LivingEntity> effect) {
        // The area is a cube, not a sphere: it spans 2 to each side of the point on every axis. A
        // creature nearly 2.8 away horizontally on a diagonal can therefore still be hit.
        AABB box = new AABB(at, at).m_82400_(SPLASH_RADIUS);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            // This is an identity check, and with a null owner nothing is skipped here.
            if (e == owner) continue;
            // Permission is checked only when the thrower is a server player; any other thrower
            // hits everything the box finds.
            if (owner instanceof ServerPlayer player && !SpellTargeting.mayHarm(player, e)) continue;
            effect.accept(e);
        }
    }
}
