package co.elberio.PathCraft.client.compat;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.client.StudyMemory;
import co.elberio.PathCraft.config.PathCraftClientConfig;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.rules.HorseSense;
import co.elberio.PathCraft.skills.CropStage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModList;

/**
 * Tooltip lines shared by the Jade and WTHIT integrations: a creature's studied values, a
 * mount's attributes, and a crop's growth stage.
 */
public final class Readings {
    /** Whether a tooltip mod (Jade or WTHIT) is loaded. */
    public static boolean tooltipMod() {
        // A null mod list counts as no tooltip mod loaded, so this never throws before the list
        // exists.
        var mods = ModList.get();
        return mods != null && (mods.isLoaded("jade") || mods.isLoaded("wthit"));
    }

    /**
     * A creature's remembered study lines. When nothing is remembered yet and passive study is
     * enabled, a study is requested for living non-player entities.
     */
    public static List<Component> studied(Entity entity) {
        List<Component> out = new ArrayList<>();
        // A study is asked for only while nothing is remembered, so once lines arrive the tooltip
        // stops asking. Players, non-living entities and entities with no level are never asked
        // about.
        if (StudyMemory.of(entity.m_19879_()).isEmpty()
                && entity instanceof LivingEntity
                && !(entity instanceof Player)
                && PathCraftClientConfig.PASSIVE_STUDY.get()
                && entity.m_9236_() != null) {
            StudyMemory.ask(entity.m_19879_(), entity.m_9236_().m_46467_());
        }
        // Memory is read again, not reused from the check above, so any lines present after the
        // ask are shown.
        for (String line : StudyMemory.of(entity.m_19879_())) {
            out.add(Component.m_237113_(line));
        }
        return out;
    }

    /** A mount's measured attributes — only under a feature the player actually has. */
    public static List<Component> mount(Player player, Entity entity) {
        // Any non-horse gives an empty list, which lets the entity provider call this for every
        // entity.
        if (!(entity instanceof AbstractHorse horse)) return List.of();
        CompiledCharacter compiled = CharacterService.compiled(player);
        // At least one horse_sense feature is needed; without it no line is added.
        if (compiled.featuresOfType("pathcraft:horse_sense").findAny().isEmpty()) return List.of();
        // Speed and jump get one decimal, health and max health none. Locale.ROOT keeps the
        // separator a dot, e.g. "2.5", never "2,5".
        return List.of(Component.m_237110_("pathcraft.tooltip.horse_sense",
                String.format(Locale.ROOT, "%.1f",
                        HorseSense.speed(horse.m_21133_(Attributes.f_22279_))),
                String.format(Locale.ROOT, "%.1f",
                        HorseSense.jump(horse.m_21133_(Attributes.f_22288_))),
                String.format(Locale.ROOT, "%.0f", horse.m_21223_()),
                String.format(Locale.ROOT, "%.0f", horse.m_21233_())));
    }

    /** A crop's growth stage, for players with the green eye or crop breeding insight. */
    public static List<Component> crop(Player player, BlockState state) {
        CompiledCharacter compiled = CharacterService.compiled(player);
        // Either feature is enough; only when both are missing is the list empty.
        if (compiled.featuresOfType("pathcraft:green_eye").findAny().isEmpty()
                && compiled.featuresOfType("pathcraft:crop_breeding_insight").findAny().isEmpty()) {
            return List.of();
        }
        // A block CropStage cannot read adds no line. A ripe crop uses a key with no arguments; a
        // growing one passes age and max, e.g. 3 and 7.
        return CropStage.of(state).map(stage -> List.<Component>of(
                stage.ripe()
                        ? Component.m_237115_("pathcraft.tooltip.green_eye.ripe")
                        : Component.m_237110_("pathcraft.tooltip.green_eye.growing",
                        stage.age(), stage.max()))).orElse(List.of());
    }

    private Readings() {}
}
