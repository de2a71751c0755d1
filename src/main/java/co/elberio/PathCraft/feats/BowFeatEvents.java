/*
 * Adjusts ranged and mounted combat from each player's compiled character features. On loose, the
 * summed rapid shot draw_speed reshapes the charge, and a full draw with manyshot records the game
 * time in MANYSHOT. The arrow that joins the level at that same game time uses up the record and
 * spawns one tagged copy. Precise shot cancels impacts on party allies, and an entity ridden by a
 * player has its damage scaled by the rider's summed mounted combat reduction.
 */
package co.elberio.PathCraft.feats;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.party.Parties;
import co.elberio.PathCraft.rules.DrawRules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The bowstring features: rapid shot's faster draw, point-blank manyshot's
 * second arrow and precise shot's passthrough, and the mounted horseman's
 * damage reduction.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class BowFeatEvents
{
    /**
     * Angle between the original arrow's motion and the copy's, turned to radians before use: 4°
     * is about 0.0698 rad.
     */
    private static final float SPREAD_DEGREES = 4.0f;
    /**
     * Persistent-data flag marking a spawned copy; the copy's own join event sees it and stops, so
     * one copy never spawns another.
     */
    private static final String COPY = "pathcraft_manyshot_copy";

    /** Point-blank flags, keyed by player, with the game tick they fired on. */
    private static final Map<UUID, Long> MANYSHOT = new HashMap<>();

    @SubscribeEvent
    public static void onLoose(ArrowLooseEvent event)
    {
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompiledCharacter c = CharacterService.compiled(player);

        double faster = c.featuresOfType("pathcraft:rapid_shot")
            .mapToDouble(f -> f.number("draw_speed", 0)).sum();
        int charge = DrawRules.effectiveCharge(event.getCharge(), faster);
        // The charge is written back only when the feats changed it; with no rapid shot features
        // the sum passed on is 0.
        if (charge != event.getCharge()) event.setCharge(charge);

        // Only a full draw arms manyshot. The stored value is the current game time, so
        // only an arrow joining on that same tick value can use the flag.
        if (charge >= DrawRules.FULL_DRAW && c.featuresOfType("pathcraft:manyshot").findAny().isPresent())
            MANYSHOT.put(player.m_20148_(), player.m_9236_().m_46467_());
    }

    @SubscribeEvent
    public static void onArrowJoin(EntityJoinLevelEvent event)
    {
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;
        if (arrow.getPersistentData().m_128471_(COPY)) return;
        if (!(arrow.m_19749_() instanceof ServerPlayer player)) return;

        Long when = MANYSHOT.get(player.m_20148_());
        if (when == null || when != player.m_9236_().m_46467_()) return;
        // The flag is used up before the copy is built, so at most one copy follows each armed
        // loose, even when the new entity is not an AbstractArrow.
        MANYSHOT.remove(player.m_20148_());

        // Clone through NBT so the copy is the same arrow kind, enchants and all.
        CompoundTag tag = arrow.m_20240_(new CompoundTag());
        // Without dropping the UUID key, loading the tag would give the copy the original arrow's
        // UUID.
        tag.m_128473_("UUID");
        Entity made = arrow.m_6095_().m_20615_(event.getLevel());
        if (made instanceof AbstractArrow second)
        {
            second.m_20258_(tag);
            second.getPersistentData().m_128379_(COPY, true);
            // The copy can't be picked up in survival, so manyshot yields no extra ammunition.
            second.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;

            Vec3 motion = arrow.m_20184_()
                .m_82524_((float) Math.toRadians(SPREAD_DEGREES));
            second.m_20256_(motion);
            // Position is set after loading the tag, placing the copy at the original's current
            // coordinates.
            second.m_6034_(arrow.m_20185_(), arrow.m_20186_(), arrow.m_20189_());
            event.getLevel().m_7967_(second);
        }
    }

    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event)
    {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) return;
        if (arrow.m_9236_().f_46443_) return;
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        if (!(arrow.m_19749_() instanceof ServerPlayer player)) return;
        if (!(hit.m_82443_() instanceof LivingEntity target) || target == player) return;

        // Cancelling the impact lets the arrow pass an ally; isAlly runs first, so the character
        // is compiled only for allied hits.
        if (Parties.isAlly(player, target)
            && CharacterService.compiled(player).hasFeat("pathcraft:precise_shot"))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onMountHurt(LivingHurtEvent event)
    {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity().m_6688_() instanceof ServerPlayer rider)) return;

        double share = CharacterService.compiled(rider).featuresOfType("pathcraft:mounted_combat")
            .mapToDouble(f -> f.number("damage_reduction", 0)).sum();
        // Reductions add: 0.25 and 0.5 give 0.75, so 8 damage becomes 2; a sum of 1 or more clamps
        // the damage to zero.
        if (share > 0)
            event.setAmount((float) (event.getAmount() * Math.max(0, 1.0 - share)));
    }

    private BowFeatEvents() {}
}
