package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.item.ItemAbilities;
import co.elberio.PathCraft.rules.Vorpal;

import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Beheading: a vorpal weapon marks an eligible victim, the marked victim is
 * killed by the hit, and it drops its head item if its type has one.
 *
 * With random crits on, the mark comes from {@link #consider}; otherwise a
 * player's vorpal hit that leaves the victim with few HP ({@link Vorpal#leavesFew})
 * marks it in {@link #onDamage}.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Beheading {

    /** Entity types that can never be beheaded. */
    public static final TagKey<EntityType<?>> UNBEHEADABLE =
            TagKey.m_203882_(Registries.f_256939_,
                    Objects.requireNonNull(ResourceLocation.m_135820_("pathcraft:unbeheadable")));

    /** Persistent-data key holding the game time a mob was marked for beheading. */
    private static final String STAMP = "pathcraft_beheaded";

    /** The vanilla head item per entity type. */
    private static final Map<EntityType<?>, Item> HEADS = Map.ofEntries(
            Map.entry(EntityType.f_20501_, Items.f_42681_),
            Map.entry(EntityType.f_20458_, Items.f_42681_),
            Map.entry(EntityType.f_20562_, Items.f_42681_),
            Map.entry(EntityType.f_20530_, Items.f_42681_),
            Map.entry(EntityType.f_20524_, Items.f_42678_),
            Map.entry(EntityType.f_20481_, Items.f_42678_),
            Map.entry(EntityType.f_20497_, Items.f_42679_),
            Map.entry(EntityType.f_20558_, Items.f_42682_),
            Map.entry(EntityType.f_20511_, Items.f_260451_),
            Map.entry(EntityType.f_20512_, Items.f_260451_),
            Map.entry(EntityType.f_20531_, Items.f_260451_));

    /** The head an entity type drops, or null if it has none we collect. */
    public static Item head(EntityType<?> type) {
        // Types not in the map give null, and no head drops.
        return HEADS.get(type);
    }

    /**
     * [pure] Beheadable: not a player, not headless, and not tagged
     * {@link #UNBEHEADABLE}.
     */
    public static boolean eligible(LivingEntity target, boolean headless) {
        return !(target instanceof Player)
                && !headless
                && !target.m_6095_().m_204039_(UNBEHEADABLE);
    }

    /** [Forge] does this weapon carry Vorpal? */
    private static boolean vorpal(WeaponService.Used weapon) {
        // A null weapon is never vorpal.
        return weapon != null && ItemAbilities.has(weapon.abilities(), "pathcraft:vorpal");
    }

    /** Stamp the target with the current game time, carried into its drops. */
    private static void mark(LivingEntity target) {
        // Stores the game time of the mark. Later checks compare its age, because this class never
        // removes the stamp.
        target.getPersistentData().m_128356_(STAMP, target.m_9236_().m_46467_());
    }

    /**
     * True only while a stamp exists and is at most slack ticks old.
     */
    private static boolean marked(LivingEntity target, long slack) {
        return target.getPersistentData().m_128441_(STAMP)
                && target.m_9236_().m_46467_() - target.getPersistentData().m_128454_(STAMP) <= slack;
    }

    /**
     * [Forge] With random crits on: a critical vorpal hit on an eligible target
     * marks it when the roll falls under {@link Vorpal#chance}.
     */
    static void consider(WeaponService.Used weapon, LivingEntity target,
            boolean headless, int critSteps, double p, double roll) {
        // All five conditions must hold. The roll must be strictly below Vorpal.chance(p).
        if (PathCraftConfig.RANDOM_CRITS.get() && vorpal(weapon) && critSteps > 0
                && eligible(target, headless) && roll < Vorpal.chance(p)) {
            mark(target);
        }
    }

    /**
     * LOWEST priority runs last, so the amount seen here already includes other handlers' changes.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) return;

        // A beheading already won this tick: the hit kills.
        if (marked(target, 0L)) {
            // Raises the hit to at least current health + 1 and keeps any larger amount. For
            // example, 10 HP with a 4-damage hit becomes 11.
            event.setAmount(Math.max(event.getAmount(), target.m_21223_() + 1f));
            return;
        }

        if (PathCraftConfig.RANDOM_CRITS.get()) return; // marked through consider() instead

        if (!(event.getSource().m_7639_() instanceof Player p)) return;
        if (!(event.getSource().m_269533_(DamageTypeTags.f_268524_)
                || event.getSource().m_276093_(DamageTypes.f_268464_))) return;
        // A precision-immune defender counts as headless. With no defender found, the target is
        // not headless.
        boolean headless = Combatants.defender(target, event.getSource())
                .map(Combatants.Defender::precisionImmune).orElse(false);
        if (!vorpal(WeaponService.of(p, event.getSource()))) return;
        if (!eligible(target, headless)) return;
        // A hit leaving few HP beheads: mark it and make the hit lethal.
        if (Vorpal.leavesFew(target.m_21223_() - event.getAmount(), target.m_21233_())) {
            mark(target);
            event.setAmount(Math.max(event.getAmount(), target.m_21223_() + 1f));
        }
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity target = event.getEntity();
        // Slack 1 still accepts drops rolled in the tick after the mark.
        if (target.m_9236_().f_46443_ || !marked(target, 1L)) return;
        Item head = head(target.m_6095_());
        if (head != null) {
            // One head item is spawned at the victim's position and joins its other drops.
            ItemEntity drop = new ItemEntity(target.m_9236_(),
                    target.m_20185_(), target.m_20186_(), target.m_20189_(), new ItemStack(head));
            event.getDrops().add(drop);
        }
    }

    private Beheading() {}
}
