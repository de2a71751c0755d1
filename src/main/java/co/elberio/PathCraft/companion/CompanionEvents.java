package co.elberio.PathCraft.companion;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.companion.Companions.Data;
import co.elberio.PathCraft.companion.Companions.Order;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.wizard.Familiars;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side companion events: joining and leaving the world, bonding by
 * hand, deaths, drops, targeting, timed dismissal and owner departure.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class CompanionEvents {
    /**
     * A companion entering the world is brought up to its owner's current
     * level, a duplicate familiar is discarded, and the companion is enrolled.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Client-side joins are ignored; all companion state is server-side.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof Mob mob)) return;
        if (!Companions.is(mob)) return;
        if (CompanionBond.isBonded(mob)) {
            Companions.ownerOf(mob).flatMap(CompanionBond::grant)
                    .ifPresent(g -> CompanionBond.sync(mob, g));
        }
        if (Familiars.isFamiliar(mob)) {
            // Only one familiar per owner.
            if (Companions.ownerOf(mob).flatMap(Familiars::current).filter(c -> c != mob).isPresent()) {
                // The newcomer is discarded and never enrolled; the familiar already current
                // stays.
                mob.m_146870_();
                return;
            }
            // With the owner offline, the familiar keeps its stored level.
            Companions.ownerOf(mob).ifPresent(owner -> {
                CompiledCharacter c = CharacterService.compiled(owner);
                Familiars.feature(c).ifPresent(f -> Familiars.sync(mob, Familiars.level(c, f)));
            });
        }
        // Enrolment comes after the level syncs, so it sees the current level.
        Companions.enrol(mob);
    }

    /** Forget a companion when it leaves the world. */
    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof Mob mob)) return;
        Companions.leave(mob);
    }

    /**
     * Sneaking with an empty main hand on a mob bonds or releases it as a
     * bonded companion.
     */
    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.EntityInteract event) {
        // The event fires once per hand, so only the main hand acts, to avoid acting twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.m_6144_() || !player.m_21205_().m_41619_()) return;
        if (!(event.getTarget() instanceof Mob animal)) return;
        CompanionBond.Result result = CompanionBond.use(player, animal);
        String key = switch (result) {
            case BONDED -> "bonded";
            case RELEASED -> "released";
            case FULL -> "full";
            case LOST -> "lost";
            // These stay uncancelled, so the normal interaction goes ahead.
            case NO_BOND, NOT_YOURS, NO_KIND -> null;
        };
        if (key == null) return;
        // Cancel so no vanilla interaction also fires.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The level falls back to 0 when the mob no longer carries data.
        player.m_5661_(Component.m_237110_("pathcraft.companion." + key,
                new Object[]{animal.m_5446_(), Companions.data(animal).map(Data::level).orElse(0)}), true);
    }

    /** A bonded companion or familiar that dies is marked lost and its owner told. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!CompanionBond.isBonded(mob) && !Familiars.isFamiliar(mob)) return;
        boolean familiar = Familiars.isFamiliar(mob);
        // With the owner offline, nothing is marked lost and no message is sent.
        Companions.ownerOf(mob).ifPresent(owner -> {
            // A familiar is marked through Familiars, not as a lost bonded companion.
            if (familiar) Familiars.lost(owner); else CompanionBond.lost(owner);
            owner.m_5661_(Component.m_237110_("pathcraft.companion.fell",
                    new Object[]{mob.m_5446_()}), true);
        });
    }

    /** A called-up companion drops nothing. */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (event.getEntity() instanceof Mob mob && calledUp(mob)) {
            event.setCanceled(true);
        }
    }

    /** A called-up companion drops no experience either. */
    @SubscribeEvent
    public static void onExperience(LivingExperienceDropEvent event) {
        if (event.getEntity() instanceof Mob mob && calledUp(mob)) {
            event.setCanceled(true);
        }
    }

    private static boolean calledUp(Mob mob) {
        // until > 0 marks a called-up companion; 0 means it stays.
        return Companions.data(mob).map(d -> d.until() > 0L).orElse(false);
    }

    /** Companions never target friends, take no target while staying, and
     *  while defending only take those that threaten the owner. */
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!Companions.is(mob) || event.getNewTarget() == null) return;
        Data d = Companions.data(mob).orElseThrow();
        // Friends are refused under every order. Under FOLLOW and ATTACK, any other target is
        // allowed.
        if (CompanionAi.friendly(mob, event.getNewTarget())
                || d.order() == Order.STAY
                || (d.order() == Order.DEFEND
                && !CompanionAi.threatensOwner(mob, event.getNewTarget()))) {
            event.setCanceled(true);
        }
    }

    /**
     * Puts out fire-resistant companions and, once a second, dismisses
     * called-up companions whose time has run out.
     */
    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        // The cheaper checks run before the companion lookup.
        if (mob.m_6060_() && mob.m_21023_(MobEffects.f_19607_) && Companions.is(mob)) {
            mob.m_20095_();
        }
        // This keys on the mob's own tick count, so checks are spread across ticks, at most once
        // per 20.
        if (mob.f_19797_ % 20 != 0 || !Companions.is(mob)) return;
        Data d = Companions.data(mob).orElseThrow();
        // until is compared against the level's game time.
        if (d.until() > 0L && mob.m_9236_().m_46467_() >= d.until()) Companions.dismiss(mob);
    }

    /** Called-up companions are dismissed when their owner dies. */
    @SubscribeEvent
    public static void onOwnerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer owner)) return;
        // Only called-up companions are dismissed; bonded companions and familiars stay.
        Companions.of(owner).stream()
                .filter(m -> Companions.data(m).map(d -> d.until() > 0L).orElse(false))
                .forEach(Companions::dismiss);
    }

    @SubscribeEvent
    public static void onOwnerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer owner)) return;
        // As on death, only called-up companions are dismissed at logout.
        Companions.of(owner).stream()
                .filter(m -> Companions.data(m).map(d -> d.until() > 0L).orElse(false))
                .forEach(Companions::dismiss);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Cleared so nothing recorded carries over into a server started later in the same
        // process.
        Companions.forgetAll();
    }

    private CompanionEvents() {}
}
