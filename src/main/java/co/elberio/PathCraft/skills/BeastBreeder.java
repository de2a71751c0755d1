/*
 * When a player breeds two horses, this sets the foal's health, speed and jump attributes from the
 * better parent, raised by a drift and capped. The drift comes from the player's beast-breeder
 * features. onBaby filters the event, improve() picks the drift and checks that all three animals
 * are horses, and better() handles one attribute at a time.
 */
package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The stat half of beast breeding: a bred horse inherits its parents'
 * best traits, lifted a little and capped.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class BeastBreeder {

    /**
     * These are the ceilings for the three attributes, and a drifted value never exceeds them.
     */
    private static final double MOST_HEALTH    = 30.0D;  // 15 hearts
    private static final double MOST_SPEED     = 0.3375D;
    private static final double MOST_JUMP      = 1.0D;

    private BeastBreeder() {
    }

    @SubscribeEvent
    public static void onBaby(BabyEntitySpawnEvent event) {
        if (!(event.getCausedByPlayer() instanceof ServerPlayer player)
                || !(event.getChild() instanceof AbstractHorse foal)) {
            return;
        }
        improve(player, event.getParentA(), event.getParentB(), foal);
    }

    /**
     * Lift each of the foal's chosen traits toward the better parent's
     * value, never past the cap.
     */
    public static boolean improve(ServerPlayer player, Mob a, Mob b,
                                  AgeableMob child) {
        // The largest drift among the beast-breeder features counts, each defaulting to 0.03. With
        // no such feature the drift is 0, and the method returns false without changing anything.
        double drift = CharacterService.compiled(player)
                .featuresOfType("pathcraft:beast_breeder")
                .mapToDouble(f -> f.number("drift", 0.03D))
                .max().orElse(0.0D);
        if (drift <= 0.0 || !(a instanceof AbstractHorse one)
                || !(b instanceof AbstractHorse two)
                || !(child instanceof AbstractHorse foal)) {
            return false;
        }
        better(foal, one, two, Attributes.f_22276_, drift, MOST_HEALTH);
        better(foal, one, two, Attributes.f_22279_, drift, MOST_SPEED);
        better(foal, one, two, Attributes.f_22288_,  drift, MOST_JUMP);
        // Current health is refilled after the max-health base changes, so the foal is not left
        // below its new maximum.
        foal.m_21153_(foal.m_21233_()); // starts at full health
        return true;
    }

    private static void better(AbstractHorse foal, AbstractHorse a,
                               AbstractHorse b, Attribute attribute, double drift,
                               double most) {
        AttributeInstance mine = foal.m_21051_(attribute);
        AttributeInstance first = a.m_21051_(attribute);
        AttributeInstance second = b.m_21051_(attribute);
        if (mine == null || first == null || second == null) {
            return;
        }
        // For example, parent speeds of 0.30 and 0.25 with a drift of 0.03 give 0.309, which is
        // under the 0.3375 cap. Parent healths of 30 would give 30.9, which is cut back to 30.
        double best = Math.max(first.m_22115_(), second.m_22115_()) * (1 + drift);
        mine.m_22100_(Math.min(most, best));
    }
}
