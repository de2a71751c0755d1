/*
 * Builds the JSON report sent with a wish or miracle request. It covers the caster's character,
 * position and world state, their own condition and gear, and optionally samples of installed
 * mods, then nearby living things and notable blocks. gather is the entry point: it calls the
 * private helpers in turn and adds each one's JSON piece under its own key. The mod sample is
 * built on the first call to sampleMods, reached from gather or knowsMods, and cached in a static
 * field for every later call; WishMods.json then orders it and trims it to count and size limits.
 */
package co.elberio.PathCraft.wish;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.config.PathCraftWishConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/**
 * The field report handed to the model.
 */
public final class WishContext {

    /**
     * Radius around the caster's bounding box for counting creatures; it is also reported back as
     * withinBlocks, truncated to 24.
     */
    private static final double NEAR = 24.0;
    /**
     * Horizontal reach of the block scan. It sets which chunk columns are visited and, squared,
     * the distance cut-off for each block; it also sets the vertical band used to skip whole
     * sections.
     */
    private static final int OVERLOOK = 32;

    /**
     * Vertical limit checked per block after the distance test; with both at 32, a block must pass
     * both limits to be kept.
     */
    private static final int OVERLOOK_UP = 32;

    /**
     * How many positions are kept for each block id; farther ones are dropped as the scan goes.
     */
    private static final int PER_KIND = 3;

    /** Blocks whose location is interesting enough to hand over; everything else is noise. */
    private static final java.util.Set<net.minecraft.world.level.block.Block> NOTABLE = java.util.Set.of(
            Blocks.f_49996_, Blocks.f_152468_, Blocks.f_49995_, Blocks.f_152467_,
            Blocks.f_152505_, Blocks.f_152506_, Blocks.f_50089_, Blocks.f_152474_,
            Blocks.f_50264_, Blocks.f_152479_, Blocks.f_50059_, Blocks.f_152472_,
            Blocks.f_50173_, Blocks.f_152473_, Blocks.f_49997_, Blocks.f_152469_,
            Blocks.f_50722_, Blocks.f_50331_, Blocks.f_49998_, Blocks.f_50085_);

    /**
     * Limits for the sample of installed mods: how many mods, how many characters in total, and how
     * many items and creatures are named for each mod.
     */
    private static final int MAX_MODS = 24;
    /**
     * Character budget passed to WishMods.json, which counts each mod's serialized object plus one
     * separator against it.
     */
    private static final int MAX_MOD_CHARS = 5000;
    private static final int ITEMS_PER_MOD = 8;
    private static final int ENTITIES_PER_MOD = 4;

    /**
     * Cache of the mod sample, null until the first sampleMods call fills it. Two threads that
     * both see null will both build it and the last write wins; both results come from the same
     * registries.
     */
    private static volatile List<WishMods.ModSample> mods;

    private WishContext() {}

    /** The player's field notes for this moment, as the model will read them. */
    public static JsonObject gather(ServerPlayer player, WishService.Kind kind, int casterLevel) {
        // The level is used for the place data below as well as the creature and block scans.
        ServerLevel level = player.m_284548_();
        JsonObject out = new JsonObject();

        out.addProperty("game", "Minecraft Java Edition 1.20.1");
        out.addProperty("spell", kind == WishService.Kind.WISH ? "wish" : "miracle");
        out.addProperty("casterLevel", casterLevel);
        // race is added only when non-null, so the key may be absent from the report.
        String race = CharacterService.compiled(player).raceId();
        if (race != null) out.addProperty("race", race);

        JsonObject classes = new JsonObject();
        CharacterService.compiled(player).classLevels().forEach(classes::addProperty);
        out.add("classLevels", classes);

        JsonObject at = new JsonObject();
        BlockPos pos = player.m_20183_();
        at.addProperty("x", pos.m_123341_());
        at.addProperty("y", pos.m_123342_());
        at.addProperty("z", pos.m_123343_());
        at.addProperty("dimension", level.m_46472_().m_135782_().toString());
        at.addProperty("biome", level.m_204166_(pos).m_203543_()
                .map(key -> key.m_135782_().toString()).orElse("unknown"));
        at.addProperty("facing", player.m_6350_().m_122433_());
        // The modulo keeps the value within 0 to 23999; for example, 30000 becomes 6000. The cast
        // to int is safe since the remainder is below 24000.
        at.addProperty("timeOfDay", (int) (level.m_46468_() % 24000L));
        at.addProperty("raining", level.m_46471_());
        at.addProperty("thundering", level.m_46470_());
        at.addProperty("skyVisible", level.m_45527_(pos));
        at.addProperty("inWater", player.m_20069_());
        out.add("place", at);

        JsonObject self = new JsonObject();
        self.addProperty("health", Math.round(player.m_21223_()));
        self.addProperty("maxHealth", Math.round(player.m_21233_()));
        self.addProperty("food", player.m_36324_().m_38702_());
        self.addProperty("experienceLevel", player.f_36078_);
        self.addProperty("gameMode", player.f_8941_.m_9290_().m_46405_());

        self.addProperty("mainHand", id(player.m_21205_()));
        self.addProperty("offHand", id(player.m_21206_()));
        JsonArray armor = new JsonArray();
        // Every worn slot adds one entry, with "empty" for an empty slot, so the array length
        // stays fixed whatever is worn.
        for (ItemStack worn : player.m_150109_().f_35975_) armor.add(id(worn));
        self.add("armor", armor);
        self.add("inventory", inventory(player));
        out.add("player", self);

        // Mod data is added only when the config allows it, and the installedMods key is left out
        // entirely when WishMods.json returns nothing.
        if (PathCraftWishConfig.SHARE_MODS.get()) {
            JsonArray mods = WishMods.json(sampleMods(), MAX_MODS, MAX_MOD_CHARS);
            if (!mods.isEmpty()) out.add("installedMods", mods);
        }
        out.add("creaturesNearby", creatures(player, level));
        out.add("blocksNearby", blocks(level, pos));
        return out;
    }

    /** Whether sharing mods is enabled and {@link #sampleMods()} has anything to offer. */
    public static boolean knowsMods() {
        // Calling this triggers the sampling if it has not run yet, so the first call carries the
        // full registry walk.
        return PathCraftWishConfig.SHARE_MODS.get() && !sampleMods().isEmpty();
    }

    /**
     * The installed mods, sampled once from the registries and kept. Each mod's items are sorted
     * before sampling, so the sample does not depend on registry order.
     */
    public static List<WishMods.ModSample> sampleMods() {
        // The volatile field is read once into a local, so the null check and the return use the
        // same list.
        List<WishMods.ModSample> known = mods;
        if (known == null) {
            // Namespaces in this set are left out of both the item and the entity maps and are
            // skipped as mods.
            java.util.Set<String> skip = java.util.Set.of("minecraft", "forge", "pathcraft", "levelledworld");
            Map<String, List<net.minecraft.world.item.Item>> items = new HashMap<>();
            net.minecraftforge.registries.ForgeRegistries.ITEMS.getValues().forEach(item -> {
                String space = net.minecraft.core.registries.BuiltInRegistries.f_257033_
                        .m_7981_(item).m_135827_();
                if (!skip.contains(space)) {
                    items.computeIfAbsent(space, s -> new ArrayList<>()).add(item);
                }
            });
            Map<String, List<String>> entities = new HashMap<>();
            net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getValues().forEach(type -> {
                ResourceLocation key = net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(type);
                // Entity types in the MISC category are dropped, so only types in other categories
                // are named as creatures.
                if (skip.contains(key.m_135827_()) || type.m_20674_() == net.minecraft.world.entity.MobCategory.MISC) return;
                entities.computeIfAbsent(key.m_135827_(), s -> new ArrayList<>()).add(key.toString());
            });
            List<WishMods.ModSample> found = new ArrayList<>();
            for (net.minecraftforge.forgespi.language.IModInfo info : net.minecraftforge.fml.ModList.get().getMods()) {
                String id = info.getModId();
                List<net.minecraft.world.item.Item> own = items.getOrDefault(id, List.of());
                // A mod is skipped when it has no items and no entity types. A mod with only
                // entity types still gets a sample, with an empty item list.
                if (skip.contains(id) || (own.isEmpty() && !entities.containsKey(id))) continue;
                // Equipment leads the sample, sorted within its own group; everything else follows.
                List<String> ordered = own.stream()
                        .sorted(java.util.Comparator
                                .comparingInt((net.minecraft.world.item.Item i) -> arms(i) ? 0 : 1)
                                .thenComparing(i -> net.minecraft.core.registries.BuiltInRegistries.f_257033_
                                        .m_7981_(i).toString()))
                        .map(i -> net.minecraft.core.registries.BuiltInRegistries.f_257033_
                                .m_7981_(i).toString())
                        .toList();
                // One item per kind first, the kind being the part of the id after the last
                // underscore, so a single family of items does not fill the whole sample.
                java.util.LinkedHashMap<String, String> firstOfKind = new java.util.LinkedHashMap<>();
                for (String item : ordered) {
                    // The kind is the text after the last underscore, so "mod:iron_sword" gives
                    // "sword". With no underscore, lastIndexOf returns -1 and the whole id becomes
                    // the kind. putIfAbsent keeps the first item in sorted order, so equipment
                    // wins each kind.
                    firstOfKind.putIfAbsent(item.substring(item.lastIndexOf('_') + 1), item);
                }
                // Up to ITEMS_PER_MOD first-of-kind items are taken first. If there are fewer
                // kinds, for example 3, the loop below fills the remaining 5 places from the
                // ordered list, skipping items already chosen.
                List<String> sample = new ArrayList<>(firstOfKind.values().stream()
                        .limit(ITEMS_PER_MOD).toList());
                for (String item : ordered) {
                    if (sample.size() >= ITEMS_PER_MOD) break;
                    if (!sample.contains(item)) sample.add(item);
                }
                // Entity ids are sorted by name before the cap, so the same four are chosen on
                // every run.
                List<String> creatures = entities.getOrDefault(id, List.of()).stream()
                        .sorted().limit(ENTITIES_PER_MOD).toList();
                // itemCount is the mod's full item count, not the sample size; WishMods.json ranks
                // mods by it.
                found.add(new WishMods.ModSample(id, info.getDisplayName(), own.size(),
                        sample, creatures));
            }
            // An immutable copy is cached, so callers cannot change the shared sample.
            known = List.copyOf(found);
            mods = known;
        }
        return known;
    }

    /**
     * True for items of any listed class, which puts them at the front of the mod's sorted list.
     */
    private static boolean arms(net.minecraft.world.item.Item item) {
        return item instanceof net.minecraft.world.item.SwordItem
                || item instanceof net.minecraft.world.item.ArmorItem
                || item instanceof net.minecraft.world.item.TieredItem
                || item instanceof net.minecraft.world.item.ProjectileWeaponItem
                || item instanceof net.minecraft.world.item.ShieldItem;
    }

    private static String id(ItemStack stack) {
        // Empty stacks become "empty" instead of a registry id.
        return stack.m_41619_() ? "empty"
                : net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
    }

    /**
     * Stack sizes are summed per item id across slots, so two stacks of 64 of one item count as
     * 128. Only the 12 largest totals are written, in descending order. Items with equal totals
     * keep the HashMap's unspecified order, so which ties make the cut can vary.
     */
    private static JsonObject inventory(ServerPlayer player) {
        Map<String, Integer> counts = new HashMap<>();
        for (ItemStack slot : player.m_150109_().f_35974_) {
            if (!slot.m_41619_()) counts.merge(id(slot), slot.m_41613_(), Integer::sum);
        }
        JsonObject out = new JsonObject();
        counts.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue())
                .limit(12)
                .forEach(e -> out.addProperty(e.getKey(), e.getValue()));
        return out;
    }

    /**
     * Counts of living things near the caster, by entity type. Other players are counted
     * together under {@code otherPlayers}.
     */
    private static JsonObject creatures(ServerPlayer player, ServerLevel level) {
        // Insertion order follows the entity list returned below, so keys appear in the order
        // types are first met.
        Map<String, Integer> counts = new java.util.LinkedHashMap<>();
        int players = 0;
        List<net.minecraft.world.entity.LivingEntity> near = level.m_6443_(
                net.minecraft.world.entity.LivingEntity.class,
                player.m_20191_().m_82400_(NEAR),
                e -> e != player && e.m_6084_());
        for (net.minecraft.world.entity.LivingEntity e : near) {
            if (e instanceof ServerPlayer) {
                players++;
            } else {
                counts.merge(net.minecraft.core.registries.BuiltInRegistries.f_256780_
                        .m_7981_(e.m_6095_()).toString(), 1, Integer::sum);
            }
        }
        JsonObject out = new JsonObject();
        counts.forEach(out::addProperty);
        out.addProperty("otherPlayers", players);
        out.addProperty("withinBlocks", (int) NEAR);
        return out;
    }

    /**
     * The nearest few notable blocks of each kind around the caster, read from loaded chunks only,
     * as lists of coordinates.
     */
    private static JsonObject blocks(ServerLevel level, BlockPos centre) {
        java.util.Map<String, java.util.TreeMap<Double, int[]>> nearest = new java.util.HashMap<>();
        java.util.LinkedHashMap<String, ?> unused = new java.util.LinkedHashMap<>();
        // Arithmetic shift floors toward negative infinity, giving chunk coordinates for negative
        // positions too. At x = -10 the range is -42>>4 = -3 to 22>>4 = 1, so five chunk columns
        // are visited.
        int minChunkX = (centre.m_123341_() - OVERLOOK) >> 4;
        int maxChunkX = (centre.m_123341_() + OVERLOOK) >> 4;
        int minChunkZ = (centre.m_123343_() - OVERLOOK) >> 4;
        int maxChunkZ = (centre.m_123343_() + OVERLOOK) >> 4;
        double reach2 = (double) OVERLOOK * OVERLOOK;
        // Sections that cannot hold a notable block are skipped before any block is read.
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                // A null result is skipped, so that column adds nothing to the report.
                net.minecraft.world.level.chunk.LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue;
                net.minecraft.world.level.chunk.LevelChunkSection[] sections = chunk.m_7103_();
                for (int i = 0; i < sections.length; i++) {
                    // Section index i is offset by the level's value and multiplied by 16 to give
                    // the Y of the section's lowest row; block Y inside it is baseY plus y.
                    int baseY = (level.m_151560_() + i) * 16;
                    // Only the sections inside the vertical band can hold anything worth naming.
                    if (baseY + 15 < centre.m_123342_() - OVERLOOK || baseY > centre.m_123342_() + OVERLOOK) continue;
                    if (sections[i].m_188008_() || !sections[i].m_63002_(state -> NOTABLE.contains(state.m_60734_()))) {
                        continue;
                    }
                    for (int x = 0; x < 16; x++) {
                        for (int y = 0; y < 16; y++) {
                            for (int z = 0; z < 16; z++) {
                                net.minecraft.world.level.block.Block found = sections[i].m_62982_(x, y, z).m_60734_();
                                if (!NOTABLE.contains(found)) continue;
                                // Chunk coordinates shifted left by 4 plus the local offset give
                                // world coordinates; for example, chunk 4 with x = 3 gives 67.
                                int wx = (cx << 4) + x, wz = (cz << 4) + z, wy = baseY + y;
                                double d = centre.m_123331_(new net.minecraft.core.BlockPos(wx, wy, wz));
                                // reach2 is 32 × 32 = 1024, so d is compared as a squared distance
                                // without a square root.
                                if (d > reach2 || Math.abs(wy - centre.m_123342_()) > OVERLOOK_UP) continue;
                                java.util.TreeMap<Double, int[]> of = nearest.computeIfAbsent(
                                        net.minecraft.core.registries.BuiltInRegistries.f_256975_
                                                .m_7981_(found).toString(),
                                        k -> new java.util.TreeMap<>());
                                // Ties are real — a vein is many blocks at one distance — and a
                                // keyed map would keep one and silently drop the rest.
                                of.put(d + of.size() * 1e-9, new int[] { wx, wy, wz });
                                while (of.size() > PER_KIND) of.pollLastEntry();
                            }
                        }
                    }
                }
            }
        }
        JsonObject out = new JsonObject();
        // Block ids are written in HashMap order. Each value is an array of [x, y, z] triples,
        // from nearest to farthest.
        nearest.forEach((name, points) -> {
            JsonArray list = new JsonArray();
            points.values().forEach(p -> {
                JsonArray point = new JsonArray();
                point.add(p[0]);
                point.add(p[1]);
                point.add(p[2]);
                list.add(point);
            });
            out.add(name, list);
        });
        return out;
    }

}
