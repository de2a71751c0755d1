/*
 * Builds each server player's sense readout from their compiled character features and pushes it
 * to the client. The readout has three parts: block marks, direction targets and text readings.
 * Player ticks call update once per PERIOD, and update calls read. read gathers blockMarks, any
 * live Stonecunning pulse, targets and readings, keeps only the nearest MAX_BLOCKS marks, and
 * refreshes the See Invisible outlines along the way. Four static per-UUID maps carry state
 * between calls: the last snapshot sent, cached structure and biome searches, cached cave-air
 * searches and stone-break pulses. Logout, server stop and forget each drop these entries.
 */
package co.elberio.PathCraft.sense;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.combat.Outlines;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.SyncSensesPacket;
import co.elberio.PathCraft.skills.Cartography;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-side senses. Once a second the player's sense data is gathered into a
 * {@link SenseData.Snapshot} and compared with what they were last sent; a packet
 * goes out only when something changed, or when the heartbeat is due.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Senses {
    /**
     * Ticks between sense updates. onTick runs only when tickCount modulo this equals 7, so each
     * player updates every 20 ticks at a fixed point in their own tick count.
     */
    private static final long PERIOD = 20L;
    /**
     * Ticks after which an unchanged snapshot is sent again anyway. onBreak also uses it as the
     * length of a Stonecunning pulse.
     */
    private static final long HEARTBEAT = 100L;
    /** Block marks shown at once — only the nearest. */
    private static final int MAX_BLOCKS = 48;
    private static final double OTHER_WORLD_SCALE = 8;

    /**
     * The snapshot last sent to a player and the game time it went out; update compares the fresh
     * snapshot against it.
     */
    private record Sent(SenseData.Snapshot snapshot, long at) { }
    /**
     * One cached search: where the player stood, when it ran, and what it found. An empty result
     * is cached as well, so a failed search is not repeated until the entry goes stale.
     */
    private record Found(BlockPos from, long at, Optional<BlockPos> result) { }
    /**
     * Ore marks from breaking stone. read shows them until game time reaches until.
     */
    private record Pulse(long until, List<SenseData.Block> blocks) { }

    private static final Map<UUID, Sent> SENT = new HashMap<>();
    /**
     * Per player, and per search key ("fortress", "end_city", "deep" or "rare_biome"), the last
     * result stored by found.
     */
    private static final Map<UUID, Map<String, Found>> FOUND = new HashMap<>();
    private static final Map<UUID, Pulse> PULSES = new HashMap<>();

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase and only server-side players pass, since all sensing is computed on
        // the server.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // For example, tickCount 27, 47 and 67 pass. A dead player gets no update, so their last
        // snapshot stays in SENT.
        if (player.tickCount % PERIOD != 7 || !player.isAlive()) return;
        update(player);
    }

    /** Recompute the snapshot and send it if anything changed (or a heartbeat is due). */
    static void update(ServerPlayer player) {
        // read runs before the send decision because it also refreshes outlines and expires
        // pulses, even when no packet follows.
        SenseData.Snapshot now = read(player);
        Sent last = SENT.get(player.getUUID());
        long tick = player.level().getGameTime();
        // Nothing to show and nothing shown before means no packet, so players without senses
        // never receive one. An empty snapshot that follows a non-empty one is still sent, which
        // clears the client.
        if (now.isEmpty() && (last == null || last.snapshot().isEmpty())) return;
        // Sends on the first update, on any change by Snapshot equality, or once HEARTBEAT ticks
        // have passed. For example, a snapshot sent at tick 1000 and unchanged at tick 1100 is
        // resent, since 100 >= 100.
        if (last == null || !last.snapshot().equals(now) || tick - last.at() >= HEARTBEAT) {
            PathCraftNetwork.sendSenses(player, new SyncSensesPacket(now));
            SENT.put(player.getUUID(), new Sent(now, tick));
        }
    }

    /** The player's current sense data. */
    public static SenseData.Snapshot read(ServerPlayer player) {
        CompiledCharacter c = CharacterService.compiled(player);
        // A character with no features, or a level that is not a ServerLevel, clears the "senses"
        // outlines and returns EMPTY. Caches and pulses are left untouched in that case.
        if (c.features().isEmpty() || !(player.level() instanceof ServerLevel level)) {
            Outlines.show(player, "senses", List.of());
            return SenseData.Snapshot.EMPTY;
        }

        long now = level.getGameTime();
        // Copied into a new list because pulse marks are appended and the list is then sorted in
        // place.
        List<SenseData.Block> blocks = new ArrayList<>(blockMarks(player, level, c));
        var pulse = PULSES.get(player.getUUID());
        // An expired pulse is removed only here, by the first read after its until tick.
        if (pulse != null) {
            if (now < pulse.until()) blocks.addAll(pulse.blocks());
            else PULSES.remove(player.getUUID());
        }

        // Only the nearest marks are sent.
        BlockPos at = player.blockPosition();
        // Sorted by squared distance from the player's block; List.sort is stable, so tied marks
        // keep the order they were added in.
        blocks.sort(Comparator.comparingDouble(b -> b.pos().distSqr(at)));
        // The sublist is copied so the snapshot holds no view onto the longer list. For example,
        // 60 marks become the nearest 48.
        if (blocks.size() > MAX_BLOCKS) blocks = new ArrayList<>(blocks.subList(0, MAX_BLOCKS));

        List<SenseData.Target> targets = new ArrayList<>();
        List<Component> readings = new ArrayList<>();
        // Both helpers append into the lists passed to them, and each adds nothing when its
        // features are missing.
        targets(player, level, c, now, targets);
        readings(player, level, c, readings);

        // Outlines are replaced each read, with an empty list when See Invisible is absent.
        Outlines.show(player, "senses", invisible(player, level, c));
        return new SenseData.Snapshot(blocks, targets, readings);
    }

    private static int prospecting(CompiledCharacter c) {
        // Sums every ore_range feature, each worth 4 when it has no value; two such features give
        // 8.
        return c.featuresOfType("pathcraft:ore_range").mapToInt(f -> f.integer("value", 4)).sum();
    }

    /** Ore Sense's radius, including what Prospecting adds to it. */
    public static int oreRadius(CompiledCharacter c) {
        // Counts only ore_sense features without a trigger. The largest radius wins, each
        // defaulting to 4.0 and truncated to an int; with none the result is 0.
        int base = (int) c.featuresOfType("pathcraft:ore_sense")
                .filter(f -> f.string("trigger").isEmpty())
                .mapToDouble(f -> f.number("radius", 4.0)).max().orElse(0);
        // Prospecting adds only on top of an existing base. Radius 5 with one default ore_range
        // gives 9, and no Ore Sense gives 0.
        return base > 0 ? base + prospecting(c) : 0;
    }

    /** Stonecunning's ping radius (0 without it), including what Prospecting adds to it. */
    public static int stonecunningRadius(CompiledCharacter c) {
        // Same as oreRadius but for features triggered by break_stone, with a default radius of
        // 3.0; that base plus a Prospecting of 4 gives 7.
        int base = (int) c.featuresOfType("pathcraft:ore_sense")
                .filter(f -> "break_stone".equals(f.string("trigger").orElse("")))
                .mapToDouble(f -> f.number("radius", 3.0)).max().orElse(0);
        return base > 0 ? base + prospecting(c) : 0;
    }

    /**
     * The block marks in range: ore within Ore Sense's radius, Glint Blocks' own
     * selections, Sense Magic's finds, and treasure spots.
     */
    private static List<SenseData.Block> blockMarks(ServerPlayer player, ServerLevel level, CompiledCharacter c) {
        List<SenseData.Block> marks = new ArrayList<>();

        // One cube covers every block check: ore plus each Glint Blocks entry.
        // Which range lists a block is decided by distance², and the cube is the
        // largest of them.
        int ore = oreRadius(c);
        // Collected into a list because the glints are walked twice: once to size the cube, once
        // to build the matchers.
        var glints = c.featuresOfType("pathcraft:glint_blocks").toList();
        int radius = ore;
        // For example, ore 9 and a glint of 8 give radius 9, a 19×19×19 cube.
        for (var glint : glints) radius = Math.max(radius, (int) glint.number("radius", 8.0));
        if (radius > 0) {
            // Three parallel lists in which index i pairs a block matcher with its radius and mark
            // id. Ore is added first when present, so it takes priority over every glint.
            List<java.util.function.Predicate<BlockState>> kinds = new ArrayList<>();
            List<Integer> radii = new ArrayList<>();
            List<Integer> ids = new ArrayList<>();
            if (ore > 0) {
                kinds.add(b -> b.is(Tags.Blocks.ORES));
                radii.add(ore);
                ids.add(SenseData.ORE);
            }
            for (var glint : glints) {
                // A glint with no blocks string watches the infested tag.
                TagKey<Block> tag = tagOf(glint.string("blocks").orElse("#pathcraft:infested"));
                kinds.add(b -> b.is(tag));
                radii.add((int) glint.number("radius", 8.0));
                // The mark id follows the tag: the infested tag gives INFESTED, and any other tag
                // gives SUSPICIOUS.
                ids.add(tag.equals(INFESTED) ? SenseData.INFESTED : SenseData.SUSPICIOUS);
            }
            BlockPos centre = player.blockPosition();
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // Cost grows with the cube of the radius; radius 16 means 33³ = 35,937 block lookups
            // every second.
            for (int dx = -radius; dx <= radius; dx++)
                for (int dy = -radius; dy <= radius; dy++)
                    for (int dz = -radius; dz <= radius; dz++) {
                        pos.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                        // Unloaded positions are skipped, so the scan never loads chunks.
                        if (!level.hasChunkAt(pos)) continue;
                        int distSq = dx * dx + dy * dy + dz * dz;
                        BlockState state = level.getBlockState(pos);
                        if (state.isAir()) continue;
                        for (int i = 0; i < kinds.size(); i++)
                            if (distSq <= radii.get(i) * radii.get(i) && kinds.get(i).test(state)) {
                                // immutable is needed because pos is reused for every position in
                                // the scan.
                                marks.add(new SenseData.Block(pos.immutable(), ids.get(i)));
                                break; // the first matching list's kind wins
                            }
                    }
        }

        // Only the first sense_magic feature counts; its radius defaults to 16.
        c.featuresOfType("pathcraft:sense_magic").findFirst()
                .ifPresent(f -> magic(player, level, (int) f.number("radius", 16.0), marks));

        // Each position returned by Cartography.treasureSpots is marked as MAGIC_ITEM, whatever
        // the other senses found.
        for (BlockPos chest : Cartography.treasureSpots(player, level))
            marks.add(new SenseData.Block(chest, SenseData.MAGIC_ITEM));
        return marks;
    }

    /**
     * The pathcraft:infested block tag. blockMarks compares glint tags with it to choose the
     * INFESTED id, and tagOf falls back to the same location.
     */
    private static final net.minecraft.tags.TagKey<Block> INFESTED =
            block("infested");

    private static net.minecraft.tags.TagKey<Block> block(String path) {
        return net.minecraft.tags.TagKey.create(
                net.minecraft.core.registries.Registries.BLOCK,
                new net.minecraft.resources.ResourceLocation("pathcraft", path));
    }

    /** Parses an effect's `#namespace:path` block-tag string — falls back to infested. */
    private static net.minecraft.tags.TagKey<Block> tagOf(String text) {
        // A leading # is stripped, so "#minecraft:logs" becomes minecraft:logs. tryParse yields
        // null for malformed text, and that falls back to pathcraft:infested.
        var id = net.minecraft.resources.ResourceLocation.tryParse(
                text.startsWith("#") ? text.substring(1) : text);
        return net.minecraft.tags.TagKey.create(
                net.minecraft.core.registries.Registries.BLOCK,
                id == null ? new net.minecraft.resources.ResourceLocation("pathcraft", "infested") : id);
    }

    /**
     * Sense Magic: spawners in loaded chunks and magical items lying on the
     * ground, both within the sense's radius.
     */
    private static void magic(ServerPlayer player, ServerLevel level, int radius, List<SenseData.Block> marks) {
        BlockPos centre = player.blockPosition();
        // Chunk reach from the block radius. Radius 16 gives 2, a 5×5 chunk square around the
        // player's chunk; the extra chunk covers a sphere that crosses a chunk edge.
        int chunks = (radius >> 4) + 1;
        for (int cx = -chunks; cx <= chunks; cx++)
            for (int cz = -chunks; cz <= chunks; cz++) {
                // getChunkNow returns only chunks already loaded; a null chunk is skipped rather
                // than loaded.
                LevelChunk chunk = level.getChunkSource().getChunkNow(
                        (centre.getX() >> 4) + cx, (centre.getZ() >> 4) + cz);
                if (chunk == null) continue;
                // Spawners are found through each chunk's block entities, then trimmed to a sphere
                // around the player's block.
                for (var be : chunk.getBlockEntities().values())
                    if (be instanceof SpawnerBlockEntity
                            && be.getBlockPos().distSqr(centre) <= (double) radius * radius)
                        marks.add(new SenseData.Block(be.getBlockPos(), SenseData.SPAWNER));
            }

        // Magical items dropped in the world.
        for (var item : level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(centre).inflate(radius),
                item -> magical(item.getItem()))) {
            // The AABB query covers a cube; this trims the result to a sphere measured from the
            // item entity's exact position.
            if (item.distanceToSqr(player) <= (double) radius * radius)
                marks.add(new SenseData.Block(item.blockPosition(), SenseData.MAGIC_ITEM));
        }
    }

    /** Anything enchanted, an enchanted book, a charged item or scroll, or an enhanced item. */
    static boolean magical(net.minecraft.world.item.ItemStack stack) {
        // Any single test is enough, including an Enhancement.of value above 0.
        return stack.isEnchanted()
                || stack.getItem() instanceof net.minecraft.world.item.EnchantedBookItem
                || stack.getItem() instanceof co.elberio.PathCraft.item.ChargedItem
                || stack.getItem() instanceof co.elberio.PathCraft.item.ScrollItem
                || co.elberio.PathCraft.item.Enhancement.of(stack) > 0;
    }

    /**
     * Stonecunning's ore sense: breaking a stone marks the ores in range for a
     * few seconds — it's a pulse, not a standing sense.
     */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onBreak(net.minecraftforge.event.level.BlockEvent.BreakEvent event) {
        // Only server players breaking a block in the MINEABLE_STONE tag start a pulse.
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)
                || !event.getState().is(co.elberio.PathCraft.skills.SkillEvents.MINEABLE_STONE)) return;
        CompiledCharacter c = CharacterService.compiled(player);
        int radius = stonecunningRadius(c);
        // A character without Stonecunning stops here.
        if (radius <= 0) return;

        List<SenseData.Block> found = new ArrayList<>();
        // betweenClosed hands back one reused mutable position, which is why immutable is called
        // before storing it.
        for (BlockPos pos : BlockPos.betweenClosed(event.getPos().offset(-radius, -radius, -radius),
                event.getPos().offset(radius, radius, radius))) {
            // The sphere is centred on the broken block and excludes that block itself.
            if (pos.distSqr(event.getPos()) <= (double) radius * radius
                    && !pos.equals(event.getPos())
                    && level.getBlockState(pos).is(Tags.Blocks.ORES))
                found.add(new SenseData.Block(pos.immutable(), SenseData.ORE));
        }
        // A search that finds no ore leaves any existing pulse in place.
        if (!found.isEmpty()) {
            // A new pulse replaces the previous one entirely and lasts HEARTBEAT ticks from the
            // current game time.
            PULSES.put(player.getUUID(), new Pulse(level.getGameTime() + HEARTBEAT, found));
            // update runs at once instead of waiting for the next periodic tick.
            update(player);
        }
    }

    /** Invisible mobs near enough to show, for See Invisible. */
    private static List<net.minecraft.world.entity.Mob> invisible(
            ServerPlayer player, ServerLevel level, CompiledCharacter c) {
        // The search box reaches 24 blocks beyond the player's bounding box on every side, with no
        // sphere trim.
        if (c.featuresOfType("pathcraft:see_invisible").findAny().isEmpty()) return List.of();
        return level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                player.getBoundingBox().inflate(24),
                m -> m.isInvisible() && m.isAlive());
    }

    private static void targets(ServerPlayer player, ServerLevel level, CompiledCharacter c,
                                long now, List<SenseData.Target> out) {
        // Danger Direction adds at most one DANGER target: the nearest living Enemy mob within the
        // box that the player has no line of sight to.
        if (c.featuresOfType("pathcraft:danger_direction").findAny().isPresent()) {
            level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(12),
                            m -> m instanceof Enemy && m.isAlive() && !player.hasLineOfSight(m))
                    .stream().min(Comparator.comparingDouble(m -> m.distanceToSqr(player)))
                    .ifPresent(m -> out.add(new SenseData.Target(SenseData.DANGER, m.blockPosition())));
        }
        // Each structure sense runs only in its own dimension. Its search goes through found, so
        // it repeats at most once a minute or after the player moves 48 blocks.
        if (c.featuresOfType("pathcraft:sense_fortress").findAny().isPresent()
                && level.dimension() == Level.NETHER)
            found(player, level, "fortress", now,
                    () -> structure(level, player, "sense_fortress", 24))
                    .ifPresent(p -> out.add(new SenseData.Target(SenseData.FORTRESS, p)));
        if (c.featuresOfType("pathcraft:sense_end_city").findAny().isPresent()
                && level.dimension() == Level.END)
            found(player, level, "end_city", now,
                    () -> structure(level, player, "sense_end_city", 24))
                    .ifPresent(p -> out.add(new SenseData.Target(SenseData.END_CITY, p)));
        // Deep structures are searched within 6 chunks, against 24 for fortresses and end cities.
        if (c.featuresOfType("pathcraft:sense_deep_structures").findAny().isPresent()
                && level.dimension() == Level.OVERWORLD)
            found(player, level, "deep", now,
                    () -> structure(level, player, "sense_deep", 6))
                    .ifPresent(p -> out.add(new SenseData.Target(SenseData.DEEP, p)));
        if (c.featuresOfType("pathcraft:sense_rare_biome").findAny().isPresent()
                && level.dimension() == Level.OVERWORLD)
            found(player, level, "rare_biome", now, () -> rareBiome(level, player))
                    .ifPresent(p -> out.add(new SenseData.Target(SenseData.RARE_BIOME, p)));

        if (c.featuresOfType("pathcraft:never_lost").findAny().isPresent()) {
            // The death point is only shown in the dimension it happened in.
            Optional<GlobalPos> death = player.getLastDeathLocation();
            death.filter(g -> g.dimension() == level.dimension())
                    .ifPresent(g -> out.add(new SenseData.Target(SenseData.DEATH, g.pos())));
            // A set respawn point is shown only in its own dimension. Without one, the world spawn
            // is shown, and only in the Overworld.
            BlockPos bed = player.getRespawnPosition();
            if (bed != null && player.getRespawnDimension() == level.dimension())
                out.add(new SenseData.Target(SenseData.SPAWN, bed));
            else if (bed == null && level.dimension() == Level.OVERWORLD)
                out.add(new SenseData.Target(SenseData.SPAWN, level.getSharedSpawnPos()));
        }
    }

    /** Caches each search for a minute, or until the player moves 48 blocks away. */
    private static Optional<BlockPos> found(ServerPlayer player, ServerLevel level, String key,
                                            long now, java.util.function.Supplier<Optional<BlockPos>> search) {
        Map<String, Found> mine = FOUND.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        Found known = mine.get(key);
        // Reuse needs both conditions: the entry is under 1200 ticks old and the player is under
        // 48 blocks from where it ran. A search at tick 5000 is reused through tick 6199 unless
        // the player strays.
        if (known != null && now - known.at() < 1200
                && known.from().distSqr(player.blockPosition()) < 48.0 * 48.0)
            return known.result();
        Optional<BlockPos> result = search.get();
        // Stored even when empty, so a miss is not searched again right away.
        mine.put(key, new Found(player.blockPosition(), now, result));
        return result;
    }

    private static Optional<BlockPos> structure(ServerLevel level, ServerPlayer player,
                                                String tag, int chunks) {
        var key = net.minecraft.tags.TagKey.create(
                net.minecraft.core.registries.Registries.STRUCTURE,
                new net.minecraft.resources.ResourceLocation("pathcraft", tag));
        // The radius is given in chunks, and known structures are not skipped (false); a null
        // result becomes empty.
        return Optional.ofNullable(level.findNearestMapStructure(key, player.blockPosition(), chunks, false));
    }

    /** A rare biome within 256 blocks — 32-block scan, so it's matched, not exact. */
    private static Optional<BlockPos> rareBiome(ServerLevel level, ServerPlayer player) {
        var rare = net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BIOME,
                new net.minecraft.resources.ResourceLocation("pathcraft", "rare_biomes"));
        var here = level.getBiome(player.blockPosition());
        // The player's current biome is excluded, so standing in a rare biome senses a different
        // one. The search reaches up to 256 blocks with 32-block horizontal and 64-block vertical
        // steps.
        var hit = level.findClosestBiome3d(holder -> holder.is(rare)
                        && !holder.is(here.unwrapKey().orElseThrow()),
                player.blockPosition(), 256, 32, 64);
        // The first element of the returned pair is the position.
        return hit == null ? Optional.empty() : Optional.of(hit.getFirst());
    }

    private static void readings(ServerPlayer player, ServerLevel level, CompiledCharacter c,
                                 List<Component> out) {
        BlockPos at = player.blockPosition();

        // Biome Weather gives the biome name with the forecast. Never Lost adds the forecast alone
        // only when Biome Weather is absent, so it never appears twice.
        boolean weather = c.featuresOfType("pathcraft:biome_weather").findAny().isPresent();
        if (weather)
            out.add(Component.translatable("pathcraft.sense.biome_weather",
                    biomeName(level, at), forecast(level)));
        else if (c.featuresOfType("pathcraft:never_lost").findAny().isPresent())
            // Never Lost gives the forecast alone.
            out.add(Component.translatable("pathcraft.sense.forecast", forecast(level)));

        // Portal Helper: the matching coordinates in the other dimension.
        if (c.featuresOfType("pathcraft:portal_helper").findAny().isPresent()) {
            // floorDiv keeps negative coordinates correct: x = -1 gives -1, where plain division
            // would give 0.
            if (level.dimension() == Level.OVERWORLD)
                out.add(Component.translatable("pathcraft.sense.portal.nether",
                        Math.floorDiv(at.getX(), 8), Math.floorDiv(at.getZ(), 8)));
            else if (level.dimension() == Level.NETHER)
                out.add(Component.translatable("pathcraft.sense.portal.overworld",
                        at.getX() * 8, at.getZ() * 8));
        }

        if (c.featuresOfType("pathcraft:find_surface").findAny().isPresent()) {
            // Surface and cave-air readings appear only when the sky cannot be seen from the
            // player's block.
            if (!level.canSeeSky(at)) {
                // Blocks up to the MOTION_BLOCKING top, shown only when over 3. A top of 70 at y
                // 40 gives 30.
                int up = level.getHeight(Heightmap.Types.MOTION_BLOCKING, at.getX(), at.getZ()) - at.getY();
                if (up > 3) out.add(Component.translatable("pathcraft.sense.surface", up));
                // The cave distance is the rounded straight-line distance, and the direction words
                // come from compass.
                caveAir(player, level).ifPresent(cave -> out.add(Component.translatable(
                        "pathcraft.sense.cave_air", (int) Math.round(Math.sqrt(cave.distSqr(at))),
                        compass(cave.getX() - at.getX(), cave.getY() - at.getY(), cave.getZ() - at.getZ()))));
            }
        }

        if (c.featuresOfType("pathcraft:sense_undead").findAny().isPresent()) {
            // The box reaches 16 blocks beyond the bounding box and is then trimmed to a 16-block
            // sphere (256 = 16²).
            int undead = (int) level.getEntitiesOfClass(Mob.class,
                    player.getBoundingBox().inflate(16),
                    m -> m.isAlive() && undead(m)).stream()
                    .filter(m -> m.distanceToSqr(player) <= 256.0).count();
            if (undead > 0) out.add(Component.translatable("pathcraft.sense.undead", undead));
        }
    }

    /** Each player's last cave-air search. */
    private static final java.util.Map<java.util.UUID, Found> CAVES = new java.util.HashMap<>();
    /**
     * The largest offset on each axis of the cave-air cube.
     */
    private static final int CAVE_RADIUS = 16;

    public static Optional<BlockPos> caveAir(ServerPlayer player, ServerLevel level) {
        long now = level.getGameTime();
        Found known = CAVES.get(player.getUUID());
        // A cached result is reused for under 100 ticks while the player stays within 4 blocks
        // (distSqr < 16) of the search centre.
        if (known != null && now - known.at() < 100
                && known.from().distSqr(player.blockPosition()) < 16.0)
            return known.result();

        BlockPos best = null;
        double bestSq = Double.MAX_VALUE;
        BlockPos centre = player.blockPosition();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -CAVE_RADIUS; dx <= CAVE_RADIUS; dx++)
            for (int dy = -CAVE_RADIUS; dy <= CAVE_RADIUS; dy++)
                for (int dz = -CAVE_RADIUS; dz <= CAVE_RADIUS; dz++) {
                    int sq = dx * dx + dy * dy + dz * dz;
                    // Only the shell with sq above 16 and at most 256 is searched, that is, more
                    // than 4 and at most 16 blocks away. Offsets no nearer than the current best
                    // are skipped before any lookup, so of two equal distances the one found first
                    // stays.
                    if (sq <= 16 || sq > 256 || sq >= bestSq) continue;
                    pos.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    // Unloaded positions are skipped, and only CAVE_AIR counts, not ordinary air.
                    if (!level.hasChunkAt(pos) || !level.getBlockState(pos).is(Blocks.CAVE_AIR)) continue;
                    best = pos.immutable();
                    bestSq = sq;
                }

        // Cached even when nothing was found.
        Found found = new Found(centre, now, Optional.ofNullable(best));
        CAVES.put(player.getUUID(), found);
        return found.result();
    }

    /** The way to a point, given as a block offset, in words. */
    public static String compass(int dx, int dy, int dz) {
        // North is negative z and east is positive x.
        String ns = dz == 0 ? "" : dz < 0 ? "north" : "south";
        String ew = dx == 0 ? "" : dx > 0 ? "east" : "west";
        // A minor axis under half the major one is dropped. (dx 10, dz 3) gives "east", while (10,
        // 6) gives "south-east".
        if (Math.abs(dz) * 2 < Math.abs(dx)) ns = "";
        if (Math.abs(dx) * 2 < Math.abs(dz)) ew = "";
        String way = ns.isEmpty() ? ew : ew.isEmpty() ? ns : ns + "-" + ew;
        int across = Math.max(Math.abs(dx), Math.abs(dz));
        // Height counts only when it is over 3 blocks and more than half the horizontal span. (8,
        // 5, 0) gives "to the east and above".
        boolean vertical = Math.abs(dy) > 3 && Math.abs(dy) * 2 > across;
        String height = dy > 0 ? "above" : "below";
        // With no horizontal way, or height at least twice the span, only up or down is named. (0,
        // 10, 2) gives "straight up", and (0, 2, 0) gives "right beside you".
        if (way.isEmpty() || (Math.abs(dy) > 3 && Math.abs(dy) >= 2 * across))
            return vertical ? "straight " + (dy > 0 ? "up" : "down") : "right beside you";
        return "to the " + way + (vertical ? " and " + height : "");
    }

    /** Undead by the mob's stats entry's creature types, else the engine's mob type. */
    private static boolean undead(net.minecraft.world.entity.Mob mob) {
        // A mob with no stats entry counts as false there and falls through to the engine's mob
        // type.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.getType());
        return PathCraftData.mobStats(id)
                .map(e -> e.creatureTypes().stream()
                        .anyMatch(t -> t.toString().equals("pathcraft:undead")))
                .orElse(false)
                || mob.getMobType() == net.minecraft.world.entity.MobType.UNDEAD;
    }

    private static Component biomeName(ServerLevel level, BlockPos at) {
        Holder<net.minecraft.world.level.biome.Biome> holder = level.getBiome(at);
        ResourceKey<net.minecraft.world.level.biome.Biome> key = holder.unwrapKey().orElse(null);
        // Builds a key such as biome.minecraft.plains; a holder with no registry key gives an
        // empty component.
        return key == null ? Component.empty()
                : Component.translatable("biome." + key.location().getNamespace()
                + "." + key.location().getPath());
    }

    /** The current weather and how many minutes it has left, or how long until rain. */
    static Component forecast(ServerLevel level) {
        var data = level.getLevelData();
        // Thunder is tested before rain, so a storm reports the thunder timer.
        if (level.isThundering())
            return Component.translatable("pathcraft.sense.forecast.storm",
                    minutes(level.getLevelData() instanceof ServerLevelData sl ? sl.getThunderTime() : 0));
        if (level.isRaining())
            return Component.translatable("pathcraft.sense.forecast.rain",
                    minutes(level.getLevelData() instanceof ServerLevelData sl ? sl.getRainTime() : 0));
        // Once no clear-weather time remains, the rain timer is reported as the time until rain.
        int clear = data instanceof ServerLevelData sl ? sl.getClearWeatherTime() : 0;
        if (clear > 0) return Component.translatable("pathcraft.sense.forecast.clear", minutes(clear));
        return Component.translatable("pathcraft.sense.forecast.coming",
                minutes(data instanceof ServerLevelData sl ? sl.getRainTime() : 0));
    }

    private static int minutes(int ticks) {
        // Rounds to minutes of 1200 ticks and never goes below 1: 3000 ticks gives 3 (2.5 rounds
        // up), and 0 gives 1.
        return Math.max(1, (int) Math.round(ticks / 1200.0));
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops every per-player entry so that a returning player starts fresh, with the first
        // update sending unconditionally.
        UUID id = event.getEntity().getUUID();
        SENT.remove(id);
        FOUND.remove(id);
        CAVES.remove(id);
        PULSES.remove(id);
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onStopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
        // The maps are static and outlive the server, so all of them are cleared when it stops.
        SENT.clear();
        FOUND.clear();
        CAVES.clear();
        PULSES.clear();
    }

    /**
     * Clears one player's entries the same way logout does; the next update then sends whatever it
     * reads, because SENT has no entry.
     */
    public static void forget(ServerPlayer player) {
        SENT.remove(player.getUUID());
        FOUND.remove(player.getUUID());
        CAVES.remove(player.getUUID());
        PULSES.remove(player.getUUID());
    }

    /**
     * Only static members; the class is never instantiated.
     */
    private Senses() { }
}
