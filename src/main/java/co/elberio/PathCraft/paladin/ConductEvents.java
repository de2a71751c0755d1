/*
 * Forge event handlers turn what a player does into a Conduct.check call: an event id plus either
 * the affected creature or a predicate that is tested against each rule's violation spec, and
 * Conduct decides whether a class falls. The damage and death listeners run at LOWEST priority so
 * they see the outcome left by other listeners. The bed streak is kept across sessions in the
 * player's persistent data under one compound tag. Curing a zombie villager instead restores every
 * class the curing player has fallen from.
 */
package co.elberio.PathCraft.paladin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Observations of the world that the code of conduct binds against: creatures a player hurt,
 *  killed, rode or named, crops trampled, beds slept in. {@link Conduct} decides what that costs. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class ConductEvents {

    private ConductEvents() {}

    /** The striking player, if the source is one. */
    private static ServerPlayer striker(DamageSource source) {
        // Uses the responsible entity rather than the direct one, so damage the player causes
        // through a projectile is still charged to that player.
        return source.m_7639_() instanceof ServerPlayer sp ? sp : null;
    }

    /** Another player struck the paladin — starts the provocation clock. */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void onStruck(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        // Any player-on-player hit is recorded, whatever the victim's class; Conduct.provoked
        // later excuses striking this attacker back for a limited time.
        if (event.getEntity() instanceof ServerPlayer paladin
                && event.getSource().m_7639_() instanceof net.minecraft.world.entity.player.Player attacker
                && attacker != paladin)
            Conduct.provoke(paladin, attacker);
    }

    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void onHurt(net.minecraftforge.event.entity.living.LivingDamageEvent event) {
        ServerPlayer player = striker(event.getSource());
        // Zero damage, cancelled damage and self-inflicted damage break no rule.
        if (player != null && event.getAmount() > 0 && !event.isCanceled() && player != event.getEntity())
            Conduct.check(player, "pathcraft:hurt_creature", event.getEntity());
    }

    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void onKill(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        ServerPlayer player = striker(event.getSource());
        // Self-kills are excluded; the rule filters in Conduct.matches then decide which victims
        // count.
        if (player != null && player != event.getEntity())
            Conduct.check(player, "pathcraft:killed_creature", event.getEntity());
    }

    @SubscribeEvent
    public static void onMount(net.minecraftforge.event.entity.EntityMountEvent event) {
        if (!event.isMounting() || !(event.getEntityMounting() instanceof ServerPlayer player)
                || !(event.getEntityBeingMounted() instanceof LivingEntity mount)) return;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mount.m_6095_());
        // With an unregistered mount the id is null and the predicate fails, so only rules listing
        // the mount's exact entity id can match.
        Conduct.check(player, "pathcraft:rode_creature", v -> id != null && v.strings("entities").contains(id.toString()));
    }

    /** Name tag used on an undead creature. */
    @SubscribeEvent
    public static void onName(net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getLevel().f_46443_
                || !event.getItemStack().m_150930_(net.minecraft.world.item.Items.f_42656_)) return;
        if (!(event.getTarget() instanceof LivingEntity target) || !undead(target)) return;
        // Reuses the rode_creature event id; only rules whose violation sets the named_undead flag
        // to true match.
        Conduct.check(player, "pathcraft:rode_creature", v -> v.flag("named_undead", false));
    }

    private static boolean undead(LivingEntity creature) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(creature.m_6095_());
        // A mob with no stats entry has no creature types and so is never undead here.
        return id != null && co.elberio.PathCraft.data.PathCraftData.mobStats(id)
                .map(co.elberio.PathCraft.data.MobStatsEntry::creatureTypes).orElse(java.util.List.of())
                .stream().anyMatch(t -> t.toString().equals("pathcraft:undead"));
    }

    /** Farmland trampled with a crop standing on it. */
    @SubscribeEvent
    public static void onTrample(net.minecraftforge.event.level.BlockEvent.FarmlandTrampleEvent event) {
        // Only trampling farmland with a crop block directly above it counts.
        if (event.getEntity() instanceof ServerPlayer player
                && event.getLevel().m_8055_(event.getPos().m_7494_()).m_60734_() instanceof net.minecraft.world.level.block.CropBlock)
            Conduct.check(player, "pathcraft:trampled_crops", v -> true);
    }

    // Consecutive nights slept in the same bed, kept in the player's persistent data.

    private static final String BED = "pathcraft:bed";

    @SubscribeEvent
    public static void onWake(net.minecraftforge.event.entity.player.PlayerWakeUpEvent event) {
        // A forced wake-up does not count as a night slept.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.wakeImmediately()
                || player.m_9236_().f_46443_) return;
        net.minecraft.core.BlockPos bed = player.m_21257_().orElse(null);
        if (bed == null) return;
        // Whole in-game days, 24000 ticks each: day time 50000 gives day 2.
        long day = player.m_9236_().m_46468_() / 24000L;
        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        // An absent tag reads as an empty compound, so a first night falls through to a streak of
        // 1.
        net.minecraft.nbt.CompoundTag last = data.m_128469_(BED);
        int streak = 1;
        if (last.m_128441_("pos") && last.m_128454_("pos") == bed.m_121878_()) {
            long was = last.m_128454_("day");
            // With a stored streak of 3 on day 10 in the same bed, waking on day 11 gives 4,
            // waking again on day 10 keeps 3, and waking on day 13 resets to 1; a different bed
            // also resets to 1.
            streak = day == was ? Math.max(1, last.m_128451_("streak"))
                    : day == was + 1 ? last.m_128451_("streak") + 1 : 1;
        }
        net.minecraft.nbt.CompoundTag now = new net.minecraft.nbt.CompoundTag();
        now.m_128356_("pos", bed.m_121878_());
        now.m_128356_("day", day);
        now.m_128405_("streak", streak);
        data.m_128365_(BED, now);
        final int nights = streak;
        // With the default of 7, the seventh consecutive night in one bed matches the rule.
        Conduct.check(player, "pathcraft:slept_in_one_bed", v -> nights >= v.integer("nights", 7));
    }

    // Curing a zombie villager ends every Fall of the player who cured it.

    @SubscribeEvent
    public static void onCure(net.minecraftforge.event.entity.living.LivingConversionEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.ZombieVillager zombie)
                || zombie.m_9236_().f_46443_) return;
        // The curing player's UUID is only reachable through the entity's saved data, so the
        // zombie is serialized to read it.
        net.minecraft.nbt.CompoundTag saved =
                zombie.m_20240_(new net.minecraft.nbt.CompoundTag());
        if (!saved.m_128403_("ConversionPlayer") || !(zombie.m_9236_() instanceof ServerLevel sl)) return;
        // The forfeit classes are copied to a list first because restore changes the collection
        // being walked.
        Fallen.find(sl, saved.m_128342_("ConversionPlayer")).ifPresent(
                player -> Fallen.classes(player).stream().toList()
                        .forEach(classId -> Fallen.restore(player, classId)));
    }

}
