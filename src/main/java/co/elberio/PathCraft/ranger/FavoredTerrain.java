/*
 * Works out whether a player stands in terrain they chose as favored, and what that grants. chosen
 * reads terrain names from the talents on the character sheet, in tests each name against the
 * player's position, and inFavored combines the two. features, camouflaged and hiddenBeyond each
 * call inFavored, so their bonuses exist only while the player is inside a chosen terrain.
 */
package co.elberio.PathCraft.ranger;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.model.FeatureSpec;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalDouble;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Favored terrain: terrain families the character chose, tested against
 * biome tags ({@code pathcraft:terrain/<name>}) or the dimension.
 */
public final class FavoredTerrain {

    /**
     * Fixed grant while in favored terrain: +2 untyped to Perception, Stealth and Survival, plus a
     * 0.05 speed bonus. The list is immutable and shared by every caller.
     */
    private static final List<FeatureSpec> WHILE_IN = List.of(
            skill("pathcraft:perception"),
            skill("pathcraft:stealth"),
            skill("pathcraft:survival"),
            speed());

    private static FeatureSpec skill(String id) {
        JsonObject p = new JsonObject();
        p.addProperty("skill", id);
        p.addProperty("value", 2);
        p.addProperty("bonus_type", "untyped");
        return new FeatureSpec("pathcraft:skill_bonus", p);
    }

    private static FeatureSpec speed() {
        JsonObject p = new JsonObject();
        p.addProperty("bonus", 0.05);
        return new FeatureSpec("pathcraft:speed", p);
    }

    /** Terrain names the character has chosen. */
    public static Set<String> chosen(Player player) {
        CharacterSheet sheet = CharacterEvents.of(player).sheet();
        if (sheet == null) return Set.of();
        // Duplicate terrain names from different talents collapse to one entry here.
        Set<String> terrains = new HashSet<>();
        // Walks every level's talents. Talent ids with no data definition are skipped, so they add
        // no terrain.
        for (var level : sheet.levels())
            for (String talentId : level.talents())
                PathCraftData.characters().talent(talentId).ifPresent(t ->
                        t.features().stream().filter(f -> f.is("pathcraft:favored_terrain"))
                                .forEach(f -> f.string("terrain").ifPresent(terrains::add)));
        return terrains;
    }

    public static boolean in(Level level, BlockPos pos, String terrain) {
        return switch (terrain) {
            // nether and end match on the level's dimension key alone, whatever the position.
            case "nether" -> level.m_46472_() == Level.f_46429_;
            case "end" -> level.m_46472_() == Level.f_46430_;
            // underground needs the key the code compares against, a Y below the level's m_5736_
            // value minus four, and a failing m_45527_ check at the position.
            case "underground" -> level.m_46472_() == Level.f_46428_
                    && pos.m_123342_() < level.m_5736_() - 4 && !level.m_45527_(pos);
            // Any other name is looked up as the biome tag pathcraft:terrain/<name>. A name with
            // no such tag simply never matches.
            default -> level.m_204166_(pos).m_203656_(TagKey.m_203882_(Registries.f_256952_,
                    new ResourceLocation("pathcraft", "terrain/" + terrain)));
        };
    }

    /** Whether the player stands in any of their chosen families. */
    public static boolean inFavored(Player player) {
        Set<String> terrains = chosen(player);
        if (terrains.isEmpty()) return false;
        BlockPos at = player.m_20183_();
        // Returns on the first terrain that matches, so the order of the set does not matter.
        for (String terrain : terrains) if (in(player.m_9236_(), at, terrain)) return true;
        return false;
    }

    /**
     * Skill and speed bonuses granted while the character stands in
     * favored terrain.
     */
    public static List<FeatureSpec> features(Player player) {
        // Hands back a fresh copy so callers can change the list without touching WHILE_IN.
        return inFavored(player) ? new ArrayList<>(WHILE_IN) : List.of();
    }

    /** Camouflage, only in favored terrain. */
    public static boolean camouflaged(Player player) {
        // The feature check runs first, so the terrain lookup only happens for characters who have
        // camouflage.
        return CharacterService.compiled(player).featuresOfType("pathcraft:camouflage").findAny().isPresent()
                && inFavored(player);
    }

    /** Distance beyond which the crouching player is hidden, when granted and in favored terrain. */
    public static OptionalDouble hiddenBeyond(Player player) {
        if (!player.m_6144_()) return OptionalDouble.empty();
        // When several features grant this, the smallest distance wins. For example, features
        // giving 6 and 4 blocks yield 4. A feature with no blocks value counts as 6.
        var blocks = CharacterService.compiled(player).featuresOfType("pathcraft:hide_in_plain_sight")
                .mapToDouble(f -> f.number("blocks", 6.0)).min();
        return blocks.isPresent() && inFavored(player) ? blocks : OptionalDouble.empty();
    }

    private FavoredTerrain() {}
}
