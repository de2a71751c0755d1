// Stand-in for Minecraft 1.20.1: MobEffects, the vanilla status effects (registered in ForgeRegistries.MOB_EFFECTS).
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    private static final MobEffectCategory GOOD = MobEffectCategory.BENEFICIAL, BAD = MobEffectCategory.HARMFUL;

    public static final MobEffect f_19596_ = register("speed", new MobEffect(GOOD, 3402751)
        .m_19472_(Attributes.f_22279_, "91AEAA56-376B-4498-935B-2F7F68070635", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19597_ = register("slowness", new MobEffect(BAD, 9154528)
        .m_19472_(Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect MOVEMENT_SLOWDOWN = f_19597_;
    public static final MobEffect f_19598_ = register("haste", new MobEffect(GOOD, 14270531)
        .m_19472_(Attributes.f_22283_, "AF8B6E3F-3328-4C0A-AA36-5BA2BB9DBEF3", 0.1, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19599_ = register("mining_fatigue", new MobEffect(BAD, 4866583)
        .m_19472_(Attributes.f_22283_, "55FCED67-E92A-486E-9800-B47F202C4386", -0.1, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19600_ = register("strength", new MobEffect(GOOD, 16762624)
        .m_19472_(Attributes.f_22281_, "648D7064-6A60-4F59-8ABE-C2C23A6DD7A9", 3.0, AttributeModifier.Operation.ADDITION));
    public static final MobEffect f_19601_ = register("instant_health", new Instant(GOOD, 16262179, true));
    public static final MobEffect f_19602_ = register("instant_damage", new Instant(BAD, 11101546, false));
    public static final MobEffect f_19603_ = register("jump_boost", new MobEffect(GOOD, 16646020));
    public static final MobEffect f_19604_ = register("nausea", new MobEffect(BAD, 5578058));
    public static final MobEffect f_19605_ = register("regeneration", new Ticking(GOOD, 13458603, 50));
    public static final MobEffect f_19606_ = register("resistance", new MobEffect(GOOD, 9520880));
    public static final MobEffect f_19607_ = register("fire_resistance", new MobEffect(GOOD, 16750848));
    public static final MobEffect f_19608_ = register("water_breathing", new MobEffect(GOOD, 10017472));
    public static final MobEffect f_19609_ = register("invisibility", new MobEffect(GOOD, 16185078));
    public static final MobEffect f_19610_ = register("blindness", new MobEffect(BAD, 2039587));
    public static final MobEffect f_19611_ = register("night_vision", new MobEffect(GOOD, 12779366));
    /**
     * A plain effect, so nothing happens per tick; the game's hunger adds exhaustion to players
     * every tick.
     */
    public static final MobEffect f_19612_ = register("hunger", new MobEffect(BAD, 8889187));
    public static final MobEffect f_19613_ = register("weakness", new MobEffect(BAD, 4738376)
        .m_19472_(Attributes.f_22281_, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0, AttributeModifier.Operation.ADDITION));
    public static final MobEffect f_19614_ = register("poison", new Ticking(BAD, 8889187, 25));
    public static final MobEffect f_19615_ = register("wither", new Ticking(BAD, 7561558, 40));
    public static final MobEffect f_19619_ = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 9740385));
    public static final MobEffect f_19620_ = register("levitation", new MobEffect(BAD, 13565951));
    public static final MobEffect f_19621_ = register("luck", new MobEffect(GOOD, 3381504)
        .m_19472_(Attributes.f_22286_, "03C3C89D-7037-4B42-869F-B146BCB64D2E", 1.0, AttributeModifier.Operation.ADDITION));
    public static final MobEffect f_216964_ = register("darkness", new MobEffect(BAD, 2696993));
    public static final MobEffect f_19595_ = register("hero_of_the_village", new MobEffect(GOOD, 4521796));

    static {
        // Absorption, health boost and saturation, which the game registers, are not registered
        // here.
        register("unluck", new MobEffect(BAD, 12624973)
            .m_19472_(Attributes.f_22286_, "CC5AF142-2BD2-4215-B636-2605AED11727", -1.0, AttributeModifier.Operation.ADDITION));
        register("slow_falling", new MobEffect(GOOD, 16773073));
        register("conduit_power", new MobEffect(GOOD, 1950417));
        register("dolphins_grace", new MobEffect(GOOD, 8954814));
        register("bad_omen", new MobEffect(MobEffectCategory.NEUTRAL, 745784));
    }

    private static MobEffect register(String id, MobEffect effect) {
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", id), effect);
        return effect;
    }

    /** Regeneration, poison and wither: heal or hurt 1 every (interval >> amplifier) ticks. */
    private static final class Ticking extends MobEffect {
        private final int interval;
        Ticking(MobEffectCategory category, int color, int interval) { super(category, color); this.interval = interval; }

        @Override
        public boolean m_6584_(int duration, int amplifier) {
            int every = interval >> amplifier;
            return every <= 0 || duration % every == 0;
        }

        @Override
        public void m_6742_(LivingEntity e, int amplifier) {
            if (this == f_19605_) {
                if (e.m_21223_() < e.m_21233_()) e.m_5634_(1.0F);
            } else if (this == f_19614_) {
                if (e.m_21223_() > 1.0F) e.m_6469_(e.m_269291_().m_269425_(), 1.0F);
            } else {
                e.m_6469_(e.m_269291_().m_269251_(), 1.0F);
            }
        }
    }

    /** Instant health and damage: act once, on the first tick. */
    private static final class Instant extends MobEffect {
        private final boolean heal;
        Instant(MobEffectCategory category, int color, boolean heal) { super(category, color); this.heal = heal; }

        @Override public boolean m_8093_() { return true; }
        @Override public boolean m_6584_(int duration, int amplifier) { return duration >= 1; }

        @Override
        public void m_19461_(net.minecraft.world.entity.Entity source, net.minecraft.world.entity.Entity indirect, LivingEntity e, int amplifier, double health) {
            boolean undead = e.m_6336_() == net.minecraft.world.entity.MobType.f_21641_;
            if (heal != undead) e.m_5634_((float) (int) (health * (4 << amplifier) + 0.5));
            else e.m_6469_(source == null ? e.m_269291_().m_269425_() : e.m_269291_().m_269104_(source, indirect),
                (float) (int) (health * (6 << amplifier) + 0.5));
        }

        @Override
        public void m_6742_(LivingEntity e, int amplifier) {
            boolean undead = e.m_6336_() == net.minecraft.world.entity.MobType.f_21641_;
            if (heal != undead) e.m_5634_(Math.max(4 << amplifier, 0));
            else e.m_6469_(e.m_269291_().m_269425_(), (float) (6 << amplifier));
        }
    }
}
