package co.elberio.PathCraft.client;

import co.elberio.PathCraft.attribute.PathCraftAttributes;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.rules.SneakSpeed;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Two body-driven input effects: fast stealth features change the sneaking
 * speed, and a crouching player with a shrunken hitbox who is not already
 * moving slowly is slowed to sneaking speed.
 */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class BodyInput {
    // checkedAt seeds far enough back that the first input event scans.
    private static long checkedAt = -1_000L;
    private static float fastStealth;

    // The features are rescanned at most every 20 ticks, or when the game time goes back.
    private static float fastStealth(LocalPlayer player) {
        long now = player.m_9236_().m_46467_();
        // The time check also catches the game time going backwards, which would otherwise stall
        // rescans until it caught up.
        if (now - checkedAt >= 20L || now < checkedAt) {
            checkedAt = now;
            // The largest sneak_speed among the features, or 0 when there are none.
            fastStealth = (float) CharacterService.compiled(player).featuresOfType("pathcraft:fast_stealth")
                    .mapToDouble(f -> f.number("sneak_speed", 0.0)).max().orElse(0.0);
        }
        return fastStealth;
    }

    private BodyInput() {}

    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        if (event.getEntity() instanceof LocalPlayer sneaker && sneaker.m_108635_()) {
            // The vanilla sneaking factor (with Swift Sneak), adjusted by fast stealth.
            float vanilla = Mth.m_14036_(0.3F + EnchantmentHelper.m_220302_(sneaker), 0.0F, 1.0F);
            float factor = SneakSpeed.factor(vanilla, fastStealth(sneaker));
            // Both input axes get the same factor, so direction is kept.
            event.getInput().f_108566_ *= factor;
            event.getInput().f_108567_ *= factor;
        }

        // Skipped while m_108635_ is true, so the two slowdowns never both apply in one event.
        if (!(event.getEntity() instanceof LocalPlayer player)
                || player.m_20089_() != Pose.CROUCHING
                || player.m_108635_()) {
            return;
        }
        AttributeInstance hitbox = player.m_21051_(PathCraftAttributes.HITBOX_SCALE.get());
        // No attribute, or a scale of 1 or more, leaves the input as it is.
        if (hitbox == null || hitbox.m_22135_() >= 1.0) {
            return;
        }
        float slow = Mth.m_14036_(0.3F + EnchantmentHelper.m_220302_(player), 0.0F, 1.0F);
        event.getInput().f_108566_ *= slow;
        event.getInput().f_108567_ *= slow;
    }
}
