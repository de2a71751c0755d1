/*
 * Reads the effect-save table and builds both halves of a saving throw. damageEntry and
 * effectEntry return the first matching entry in table order, so an earlier entry hides any later
 * duplicate. save gives the target's bonus and evasion flags, and dc gives the DC the attacker
 * imposes. damageAfterSave combines the two through SaveRules to scale damage, and tags can add a
 * trap tag before the save is built.
 */
package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.MobStatService;
import co.elberio.PathCraft.data.MobStatsEntry;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.EffectSaveDef;
import co.elberio.PathCraft.model.SaveBonuses;
import co.elberio.PathCraft.rules.Rounding;
import co.elberio.PathCraft.rules.SaveEffect;
import co.elberio.PathCraft.rules.SaveRules;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/** The data registry's effect-save table and the targets' save bonuses. */
public final class SaveService {

    private SaveService() {}

    /** The first DAMAGE-mode entry matching this damage source. */
    public static Optional<EffectSaveDef> damageEntry(DamageSource source) {
        // Only the entry's kind and target matter; when several DAMAGE entries match, table order
        // picks the winner.
        for (EffectSaveDef def : PathCraftData.effectSaves()) {
            if (def.kind() == EffectSaveDef.Kind.DAMAGE && matches(source, def.target())) {
                return Optional.of(def);
            }
        }
        return Optional.empty();
    }

    /** The save tags of this hit: {@code trap}-tagged when ownerless primed TNT struck. */
    public static java.util.Set<String> tags(EffectSaveDef def,
            net.minecraft.world.damagesource.DamageSource source) {
        // Only primed TNT whose owner check is null is tagged trap; any other source returns the
        // entry's own tags unchanged.
        if (source.m_7640_() instanceof net.minecraft.world.entity.item.PrimedTnt tnt
                && tnt.m_19749_() == null) {
            // The trap tag goes on a copy, so the table entry's own set is never changed.
            java.util.Set<String> tags = new java.util.HashSet<>(def.tags());
            tags.add("trap");
            return tags;
        }
        return def.tags();
    }

    /** The first EFFECT-mode entry listed for this effect type. */
    public static Optional<EffectSaveDef> effectEntry(net.minecraft.world.effect.MobEffect effect) {
        net.minecraft.resources.ResourceLocation id =
                net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getKey(effect);
        // An effect with no registry key can have no table entry.
        if (id == null) {
            return Optional.empty();
        }
        for (EffectSaveDef def : PathCraftData.effectSaves()) {
            // The effect's full id string must equal the target exactly, e.g. "minecraft:poison";
            // unlike damage entries, "#" tag targets are not read here.
            if (def.kind() == EffectSaveDef.Kind.EFFECT && def.target().equals(id.toString())) {
                return Optional.of(def);
            }
        }
        return Optional.empty();
    }

    private static boolean matches(DamageSource source, String target) {
        // A target such as "#minecraft:is_fire" is tested as a damage-type tag; any other target
        // must equal the damage type's key.
        if (target.startsWith("#")) {
            ResourceLocation tag = ResourceLocation.m_135820_(target.substring(1));
            return tag != null && source.m_269533_(TagKey.m_203882_(Registries.f_268580_, tag));
        }
        ResourceLocation id = ResourceLocation.m_135820_(target);
        return id != null && source.m_276093_(ResourceKey.m_135785_(Registries.f_268580_, id));
    }

    /** One side's makeup for a save: the save bonus and the two evasion flags. */
    public record Save(double bonus, boolean evasion, boolean improvedEvasion) {}

    /** The target's makeup for a save — mob or player. Armor weight gates the player's evasion: armor that is not light strips it. */
    public static java.util.Optional<Save> save(LivingEntity target, String save,
            java.util.Set<String> tags) {
        // Players read base saves from their compiled character. Any save name other than fort or
        // ref, including a misspelled one, falls through to will.
        if (target instanceof net.minecraft.world.entity.player.Player player) {
            co.elberio.PathCraft.model.CompiledCharacter c =
                    co.elberio.PathCraft.character.CharacterService.compiled(player);
            double base = switch (save) {
                case "fort" -> c.core().fortitude();
                case "ref" -> c.core().reflex();
                default -> c.core().will();
            };
            // Each evasion flag needs both light-or-no armor and the matching feature; the bonus
            // sums features, paladin auras and countersong for the given tags.
            boolean lightEnough = c.armor().lightOrNone();
            return java.util.Optional.of(new Save(base
                    + SaveBonuses.against(c, save, tags)
                    + co.elberio.PathCraft.paladin.Auras.saveBonus(player, save, tags)
                    + co.elberio.PathCraft.skills.SocialSkills.countersong(player, tags),
                    lightEnough && SaveBonuses.has(c, "pathcraft:evasion"),
                    lightEnough && SaveBonuses.has(c, "pathcraft:improved_evasion")));
        }
        // A mob whose type has no stat entry yields empty, and callers then skip the save. Mobs
        // never get evasion.
        return mobEntry(target).map(e -> {
            co.elberio.PathCraft.rules.MobStats.Block b = MobStatService.blockOf(target, e);
            return new Save(switch (save) {
                case "fort" -> b.fortitude();
                case "ref" -> b.reflex();
                default -> b.will();
            }, false, false);
        });
    }

    /**
     * The DC an attack imposes for an effect. An override for the direct (or else causing)
     * entity's type wins, then the DC from a non-player mob's stat block (a charged creeper adds
     * its bonus), with the fixed default as fallback.
     */
    public static int dc(EffectSaveDef def, Entity direct, Entity causing) {
        // The override is looked up by one entity only: for an arrow shot by a skeleton, the
        // arrow's type is checked and the skeleton's is not.
        Entity override = direct != null ? direct : causing;
        if (override != null) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(override.m_6095_());
            if (id != null && def.dcOverrides().containsKey(id.toString())) {
                return def.dcOverrides().get(id.toString());
            }
        }
        // A dcSource of "none" skips stat blocks and goes straight to the default DC.
        if (!def.dcSource().equals("none")) {
            // The direct entity is tried before the causing one, and players are passed over. The
            // first living mob with a stat entry sets the DC.
            for (Entity candidate : new Entity[] {direct, causing}) {
                if (candidate instanceof LivingEntity living
                        && !(candidate instanceof net.minecraft.world.entity.player.Player)) {
                    var entry = mobEntry(living);
                    if (entry.isPresent()) {
                        co.elberio.PathCraft.rules.MobStats.Block block = MobStatService.blockOf(living, entry.get());
                        // Any dcSource other than "secondary" uses the primary DC.
                        int dc = def.dcSource().equals("secondary") ? block.secondaryDc() : block.primaryDc();
                        // A charged creeper adds the entry's bonus: a primary DC of 15 with
                        // chargedBonus 4 gives 19.
                        if (living instanceof net.minecraft.world.entity.monster.Creeper creeper
                                && creeper.m_7090_()) {
                            dc += def.chargedBonus();
                        }
                        return dc;
                    }
                }
            }
        }
        return def.defaultDc();
    }

    /** The damage left after a save, scaled by its chance of success; Reflex saves honor evasion. */
    public static int damageAfterSave(float amount, EffectSaveDef def, Save save, int dc) {
        // p is the target's chance to succeed, with the bonus set against the DC within the
        // configured contest bounds.
        double p = SaveRules.fraction(save.bonus(), dc, PathCraftConfig.contestBounds());
        SaveEffect effect = SaveEffect.HALF;
        // Evasion applies only to Reflex saves, and improved evasion takes precedence when both
        // flags are set. Any other save uses HALF.
        if (def.save().equals("ref") && save.improvedEvasion()) {
            effect = SaveEffect.HALF_IMPROVED_EVASION;
        } else if (def.save().equals("ref") && save.evasion()) {
            effect = SaveEffect.HALF_EVASION;
        }
        return Rounding.ceil(co.elberio.PathCraft.rules.SaveRules.damage(amount, effect, p));
    }

    /**
     * An entity type with no registry key has no stats.
     */
    private static Optional<MobStatsEntry> mobEntry(LivingEntity entity) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id == null ? Optional.empty() : PathCraftData.mobStats(id);
    }
}
