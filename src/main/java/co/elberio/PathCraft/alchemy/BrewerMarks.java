package co.elberio.PathCraft.alchemy;

import co.elberio.PathCraft.rules.BrewMarks;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Brewer marks: a <b>duration</b> bonus percent and <b>potency</b>
 * steps that raise amplifiers. Both are stored in the potion's own NBT and
 * take effect when the potion is drunk.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class BrewerMarks {
    public static final String TAG = "pathcraft:brewers_mark";
    public static final String POTENCY = "pathcraft:potency";
    public static final int MAX_STEPS = 3;

    private BrewerMarks() {
    }

    /** The bonus percent a potion carries ({@code 0} when no mark). */
    public static int percent(ItemStack potion) {
        var tag = potion.m_41783_();
        // A negative stored value reads as 0, so a bad tag can never shorten a potion.
        return potion.m_150930_(Items.f_42589_) && tag != null ? Math.max(0, tag.m_128451_(TAG)) : 0;
    }

    /** True for potions carrying at least one non-instant effect — the only thing either mark can touch. */
    public static boolean markable(ItemStack potion) {
        return potion.m_150930_(Items.f_42589_) && PotionUtils.m_43547_(potion).stream()
                .anyMatch(effect -> !effect.m_19544_().m_8093_());
    }

    /** Stores a duration bonus percent on a potion. */
    public static void mark(ItemStack potion, int percent) {
        // A zero or negative percent is ignored and does not clear an earlier mark. Potions with
        // only instant effects are never tagged.
        if (percent <= 0 || !markable(potion)) return;
        potion.m_41784_().m_128405_(TAG, percent);
    }

    /** The potency steps a potion carries ({@code 0} when none). */
    public static int steps(ItemStack potion) {
        var tag = potion.m_41783_();
        // The read is clamped to 0..MAX_STEPS, so a tag set above the cap by other means still
        // adds at most three amplifier levels.
        return potion.m_150930_(Items.f_42589_) && tag != null
                ? Math.max(0, Math.min(MAX_STEPS, tag.m_128451_(POTENCY))) : 0;
    }

    /** Stores potency steps on a potion, capped at {@link #MAX_STEPS}; any earlier value is replaced. */
    public static void boost(ItemStack potion, int steps) {
        // Zero or negative steps leave any stored value in place. For example, boost(potion, 5)
        // stores 3.
        if (steps <= 0 || !markable(potion)) return;
        potion.m_41784_().m_128405_(POTENCY, Math.min(MAX_STEPS, steps));
    }

    /**
     * A potion's effects as drunk: timed effects lengthen by the mark
     * percent and gain one amplifier level per potency step. Instant
     * effects are left unchanged.
     */
    public static List<MobEffectInstance> effects(ItemStack potion) {
        int percent = percent(potion);
        int steps = steps(potion);
        // Instant effects and unmarked potions pass through as the same instances. Example:
        // amplifier 1 with 2 steps becomes 3. The duration goes through BrewMarks.lasts only when
        // the percent is positive.
        return PotionUtils.m_43547_(potion).stream()
                .map(effect -> effect.m_19544_().m_8093_() || (percent <= 0 && steps <= 0) ? effect
                        : new MobEffectInstance(effect.m_19544_(),
                                percent <= 0 ? effect.m_19557_() : BrewMarks.lasts(effect.m_19557_(), percent),
                                effect.m_19564_() + steps, effect.m_19571_(), effect.m_19572_(),
                                effect.m_19575_()))
                .toList();
    }

    /** Marked potions deliver the enhanced effects when they finish being drunk. */
    @SubscribeEvent
    public static void onDrink(LivingEntityUseItemEvent.Finish event) {
        var potion = event.getItem();
        // Unmarked potions return at once and get nothing extra here. So does any case where
        // f_46443_ is set.
        if (event.getEntity().m_9236_().f_46443_ || (percent(potion) <= 0 && steps(potion) <= 0)) return;
        effects(potion).forEach(effect -> {
            // Only timed effects are applied again, with their enhanced values.
            if (!effect.m_19544_().m_8093_()) event.getEntity().m_7292_(effect);
        });
    }
}
