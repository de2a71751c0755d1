package co.elberio.PathCraft.data;

import co.elberio.PathCraft.attribute.PathCraftAttributes;
import co.elberio.PathCraft.companion.Companions;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.rules.CalibrationTable;
import co.elberio.PathCraft.rules.MobStats;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.registries.ForgeRegistries;

/** Derives a mob's stat block from its entry and effective CR. */
public final class MobStatService {

    /** The block for an entity that has stats, at its listed CR, not yet scaled. */
    public static Optional<MobStats.Block> blockFor(ResourceLocation entity) {
        // Uses the listed CR unscaled and publishes nothing onto any creature.
        return PathCraftData.mobStats(entity).map(entry -> block(entry, entry.cr()));
    }

    /**
     * The CR a creature fights at: its companion CR if it is one; otherwise its
     * level if it has one (never below its listed CR when tagged unlevelled);
     * otherwise its listed CR times the configured scale. The result is also
     * published onto the creature.
     */
    public static double effectiveCr(LivingEntity entity, MobStatsEntry entry) {
        // A companion CR takes priority over level and scale.
        OptionalDouble companion = Companions.crOf(entity);
        if (companion.isPresent()) {
            PathCraftAttributes.publishChallengeRating(entity, companion.getAsDouble());
            return companion.getAsDouble();
        }
        double level = levelOf(entity);
        // A level ignores the CR scale. Listed 5 and level 3 give 5 when tagged unlevelled, 3
        // otherwise. With no level and scale 1.5, listed 5 gives 7.5.
        double cr = level > 0
                ? (entity.m_6095_().m_204039_(UNLEVELLED)
                        ? Math.max(entry.cr(), level) : level)
                : entry.cr() * PathCraftConfig.MOB_CR_SCALE.get();
        // Published on every call, so the creature always carries the CR last computed.
        PathCraftAttributes.publishChallengeRating(entity, cr);
        return cr;
    }

    /**
     * The CR a creature of the given type is worth at the given area level: the
     * area level itself (never below its listed CR when tagged unlevelled), or
     * its listed CR times the configured scale when there is no area level.
     */
    public static double crAtArea(EntityType<?> type, MobStatsEntry entry, int areaLevel) {
        // An area level of zero or less falls back to listed CR times scale. Otherwise the rule
        // matches effectiveCr, e.g. listed 8 at area 4 gives 8 when unlevelled, else 4.
        if (areaLevel <= 0) return entry.cr() * PathCraftConfig.MOB_CR_SCALE.get();
        return type.m_204039_(UNLEVELLED) ? Math.max(entry.cr(), areaLevel) : areaLevel;
    }

    private static final TagKey<EntityType<?>> UNLEVELLED = TagKey.m_203882_(
            Registries.f_256939_, Objects.requireNonNull(ResourceLocation.m_135820_("levelledworld:unlevelled")));

    /**
     * The entity's level from the {@code levelledworld:level} attribute, or 0.
     *
     * <p>The attribute is looked up by name in the registry, so an unregistered
     * attribute or an entity without it simply gives 0.</p>
     */
    static double levelOf(LivingEntity entity) {
        // Looked up on each call rather than held, so it works whether or not that attribute is
        // registered.
        ResourceLocation id = ResourceLocation.m_135820_("levelledworld:level");
        Attribute attribute = id == null ? null : ForgeRegistries.ATTRIBUTES.getValue(id);
        AttributeInstance instance = attribute == null ? null : entity.m_21051_(attribute);
        return instance == null ? 0 : instance.m_22135_();
    }

    /** The block for a creature at its effective CR. */
    public static MobStats.Block blockOf(LivingEntity entity, MobStatsEntry entry) {
        // Goes through effectiveCr, so it also publishes the CR onto the entity.
        return block(entry, effectiveCr(entity, entry));
    }

    public static MobStats.Block block(MobStatsEntry entry, double effectiveCr) {
        MobStats.Calibration calibration = calibration(effectiveCr);
        return MobStats.derive(effectiveCr, entry.attackProfile(), entry.effectiveGoodSaves(),
                entry.spellResistance(), entry.adjust().ac(), entry.adjust().attack(), calibration);
    }

    /**
     * The calibration for the configured parity level at this CR; a flat offset
     * set in the config takes the place of the table's value.
     */
    public static MobStats.Calibration calibration(double effectiveCr) {
        // The table is chosen by the parity level configured at the time of the call.
        CalibrationTable table = PathCraftData.calibration(PathCraftConfig.PARITY_LEVEL.get());
        MobStats.Calibration fromTable = table.at(effectiveCr);
        OptionalDouble ac = PathCraftConfig.flatOffset(PathCraftConfig.MOB_AC_OFFSET.get());
        OptionalDouble attack = PathCraftConfig.flatOffset(PathCraftConfig.MOB_ATTACK_OFFSET.get());
        // AC and attack are overridden independently: a flat AC offset can pair with the table's
        // attack offset.
        return new MobStats.Calibration(ac.orElse(fromTable.acOffset()),
                attack.orElse(fromTable.attackOffset()));
    }

    /** The stat block as display text. */
    public static List<String> lines(String name, MobStatsEntry entry, MobStats.Block b) {
        StringBuilder types = new StringBuilder();
        for (ResourceLocation type : entry.creatureTypes()) {
            // The separator is added only after the first type. No types gives empty parentheses.
            types.append(types.length() == 0 ? "" : ", ").append(type.m_135815_());
        }
        return List.of(
                String.format(Locale.ROOT, "%s: CR %s%s (%s)", name, crText(b.effectiveCr()),
                        b.effectiveCr() == entry.cr() ? "" : " (base " + crText(entry.cr()) + ")",
                        types),
                String.format(Locale.ROOT,
                        "  AC %s   touch %s   attack %s%s   CMB %s   CMD %s", trim(b.ac()), trim(b.touchAc()),
                        b.attack() < 0 ? "" : "+", trim(b.attack()), trim(b.cmb()), trim(b.cmd())),
                String.format(Locale.ROOT, "  saves      Fort %+d   Ref %+d   Will %+d",
                        b.fortitude(), b.reflex(), b.will()),
                String.format(Locale.ROOT, "  DCs        primary %d   secondary %d   spell resistance %s",
                        b.primaryDc(), b.secondaryDc(),
                        b.spellResistance() > 0 ? Integer.toString(b.spellResistance()) : "none"),
                "  Health and damage are vanilla; PathCraft never changes them.");
    }

    private static String crText(double cr) {
        if (cr == 0.5) return "1/2";
        // other fractions below 1 keep three significant digits
        if (cr > 0 && cr < 1) return String.format(Locale.ROOT, "%.3g", cr);
        // Whole values print without a decimal, e.g. 4.0 gives "4". Others keep one place, e.g.
        // 2.5 gives "2.5".
        return cr == Math.rint(cr) ? Long.toString((long) cr) : String.format(Locale.ROOT, "%.1f", cr);
    }

    private static String trim(double v) {
        // Whole values print bare, e.g. 14.0 gives "14". Others keep two places, e.g. 12.5 gives
        // "12.50".
        return v == Math.rint(v) ? Long.toString((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    private MobStatService() {}
}
