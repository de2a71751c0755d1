package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.FeatureSpec;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The animal bond: a bonded player's own animals within reach get a
 * hardier health pool and slowly mend, and neutral animals neither
 * target nor strike the player.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class AnimalBonds {

    /** The neutral creatures, as listed in the pathcraft:neutral_animals tag. */
    public static final TagKey<EntityType<?>> NEUTRAL = TagKey.m_203882_(
            Registries.f_256939_,
            Objects.requireNonNull(ResourceLocation.m_135820_("pathcraft:neutral_animals")));

    /**
     * A fixed id, so later passes can find the modifier already on an animal and add it only once.
     * Changing it would stack a second modifier on animals that already carry the old one.
     */
    private static final UUID HEALTH =
            UUID.fromString("5b3c8e0a-6f41-4c0e-9d44-bd0a11d7a001");

    /** Reach when attending one of your own, in blocks. */
    public static final double REACH = 64.0D;

    /** Seconds between heals. */
    public static final int MEND_SECONDS = 5;

    private AnimalBonds() {
    }

    /**
     * Any bond feature at all counts. Its numbers are not read here.
     */
    public static boolean bonded(Player player) {
        return CharacterService.compiled(player)
                .featuresOfType("pathcraft:bond")
                .findAny().isPresent();
    }

    /**
     * Strengthen a player's own animals within reach: a hardier health pool,
     * and, when {@code mend} is set, one point of healing. Returns how
     * many it tended.
     */
    public static int tend(ServerLevel level, ServerPlayer player, boolean mend) {
        // Only the first bond feature is used. When it gives no "health" number, 0.5 applies.
        Optional<FeatureSpec> bond = CharacterService.compiled(player)
                .featuresOfType("pathcraft:bond").findFirst();
        if (bond.isEmpty()) {
            return 0;
        }
        double more = bond.get().number("health", 0.5D);
        int tended = 0;
        // Only animals that Loyalty reports as owned by this player are tended. Unowned or other
        // players' animals in the box are left alone.
        for (Animal animal : level.m_6443_(Animal.class,
                new AABB(player.m_20183_()).m_82400_(REACH),
                a -> player.m_20148_().equals(Loyalty.ownerOf(a)))) {
            AttributeInstance health = animal.m_21051_(Attributes.f_22276_);
            // Adding the modifier only when it is absent keeps repeated passes from compounding
            // the boost. As a MULTIPLY_BASE modifier of 0.5, it turns a base of 10 into 15.
            if (health != null && health.m_22111_(HEALTH) == null) {
                health.m_22118_(new AttributeModifier(HEALTH, "pathcraft bond", more,
                        AttributeModifier.Operation.MULTIPLY_BASE));
            }
            // Healing is skipped at or above the maximum, so mending never overfills.
            if (mend && animal.m_21223_() < animal.m_21233_()) {
                animal.m_5634_(1.0F);
            }
            // Counts every owned animal found, even one that already had the modifier and needed
            // no healing.
            tended++;
        }
        return tended;
    }

    // --- one pass a second -------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per 20 ticks, on the server, at the end of the tick. The offset of 3 is the
        // phase within that second.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 3
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Mending is true only when the counter is 3 mod 100. Ticks 3, 103 and 203 mend, while
        // ticks 23, 43, 63 and 83 only tend. Every mend tick already passes the mod-20 check.
        tend(level, player, player.f_19797_ % (MEND_SECONDS * 20) == 3);
    }

    // --- diplomacy ---------------------------------------------------------

    private static boolean neutral(LivingEntity creature) {
        // Membership is by entity type, so every creature of a listed type counts as neutral.
        return creature.m_6095_().m_204039_(NEUTRAL);
    }

    /** A neutral beast does not turn on its friend. */
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        // Only a new player target is considered. Switching to any other target, or to none, goes
        // through untouched.
        if (!(event.getNewTarget() instanceof Player player)) {
            return;
        }
        if (neutral(event.getEntity()) && bonded(player)) {
            event.setCanceled(true);
        }
    }

    /** Nor does such a beast land the blow, should it attack anyway. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Damage whose source has no living attacker, such as a fall or fire, is never cancelled
        // here.
        if (!(event.getEntity() instanceof Player player)
                || !(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return;
        }
        if (neutral(attacker) && bonded(player)) {
            event.setCanceled(true);
        }
    }
}
