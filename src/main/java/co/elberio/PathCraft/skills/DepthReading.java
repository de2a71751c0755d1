package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.compat.levelledworld.LevelledWorldCompat;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.rules.OreBands;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reading the rock: which ores are rich at the player's depth, where each ore
 * band runs in the current dimension, and the LevelledWorld area level at a few
 * depths around the player.
 */
public final class DepthReading {

    /** The injected feature. */
    public static final String FEATURE = "pathcraft:ore_bands";

    /** Offsets from the player's Y at which the area level is read. */
    private static final int[] AREA_STEPS = {-32, 0, 32};

    /** One band together with the dimension it belongs to. */
    record Placed(OreBands.Band band, String dimension) {}

    /**
     * Only the first reading feature is used; further instances are ignored.
     */
    public static Optional<FeatureSpec> feature(ServerPlayer player) {
        return CharacterService.compiled(player).featuresOfType(FEATURE).findFirst();
    }

    /** The bands carried by one feature instance, whatever dimension each names. */
    static List<Placed> bands(FeatureSpec feature) {
        List<Placed> out = new ArrayList<>();
        JsonElement bands = feature.params().get("bands");
        // A missing or non-array "bands" entry means no bands, not an error.
        if (bands == null || !bands.isJsonArray()) return out;
        for (var e : bands.getAsJsonArray()) {
            // Each entry must be an object with ore, min and max. A malformed entry throws rather
            // than being skipped.
            JsonObject o = e.getAsJsonObject();
            // Entries that name no dimension are placed in the overworld.
            out.add(new Placed(new OreBands.Band(
                    o.get("ore").getAsString(), o.get("min").getAsInt(), o.get("max").getAsInt()),
                    o.has("dimension") ? o.get("dimension").getAsString() : "minecraft:overworld"));
        }
        return out;
    }

    /** What the reader sees. Empty when the player has no reading feature. */
    public static List<String> lines(ServerPlayer player) {
        Optional<FeatureSpec> feature = feature(player);
        if (feature.isEmpty()) return List.of();

        ServerLevel level = player.m_284548_();
        // The full dimension id is compared as a string, so a band's dimension must be written the
        // same way, e.g. "minecraft:overworld".
        String dimension = level.m_46472_().m_135782_().toString();
        // Only the bands of the player's current dimension count.
        List<OreBands.Band> here = bands(feature.get()).stream()
                .filter(p -> p.dimension().equals(dimension)).map(Placed::band).toList();
        int y = player.m_20183_().m_123342_();

        List<String> lines = new ArrayList<>();
        lines.add("You read the rock at Y " + y + ".");

        List<OreBands.Band> rich = OreBands.richAt(here, y);
        // distinct() collapses several rich bands of the same ore into one name.
        lines.add("  Rich here: " + (rich.isEmpty() ? "nothing in particular"
                : String.join(", ", rich.stream().map(b -> name(b.ore())).distinct().toList())) + ".");

        // Each band is listed on its own, so an ore with two bands here appears twice.
        if (!here.isEmpty()) {
            lines.add("  Ore is richest at: " + String.join("; ", here.stream()
                    .map(b -> name(b.ore()) + " " + OreBands.range(b)).toList()) + ".");
        }

        // Area level at each step inside the build height; levels of 0 are left out.
        StringBuilder area = new StringBuilder();
        for (int step : AREA_STEPS) {
            int at = y + step;
            // The lower build bound is inclusive and the upper one exclusive. A player at Y 20
            // reads Y -12, 20 and 52.
            if (at < level.m_141937_() || at >= level.m_151558_()) continue;
            // The fallback of 0 makes unreadable steps drop out at the next check.
            int depthLevel = co.elberio.PathCraft.compat.levelledworld
                    .LevelledWorldCompat.areaLevelOr(level, new BlockPos(player.m_146903_(), at, player.m_146907_()), 0);
            if (depthLevel > 0) area.append(area.isEmpty() ? "" : ", ").append("Y ").append(at).append(": ").append(depthLevel);
        }
        if (!area.isEmpty()) lines.add("  Area level by depth: " + area + ".");

        return lines;
    }

    /** The ore's own name — the block's translated name when it resolves, its path otherwise. */
    static String name(String ore) {
        ResourceLocation id = ResourceLocation.m_135820_(ore);
        Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
        // getValue alone is not taken as proof the id is registered, so the key is checked as
        // well.
        if (block != null && id != null && ForgeRegistries.BLOCKS.containsKey(id)) {
            return block.m_49954_().getString();
        }
        // An unparseable id falls back to the raw string. "minecraft:deepslate_iron_ore" becomes
        // "deepslate iron ore".
        String path = id == null ? ore : id.m_135815_();
        return path.replace('_', ' ').toLowerCase(Locale.ROOT);
    }

    private DepthReading() {}
}
