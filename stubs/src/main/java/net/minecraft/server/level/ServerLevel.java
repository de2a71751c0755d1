// Stand-in for Minecraft 1.20.1: ServerLevel, a level run by the server.
package net.minecraft.server.level;

import java.io.File;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * Runs a level tick as a fixed sequence between Forge's START and END level tick events: it loads
 * chunks around players, advances time, runs the weather timers, then ticks block entities and
 * entities. Much of vanilla's tick is absent, such as mob spawning, sleeping through the night,
 * raids and sending weather changes to clients, and particles are counted rather than sent.
 */
public class ServerLevel extends Level {
    /** Where the end's obsidian platform stands and travellers to the end arrive. */
    public static final BlockPos f_8562_ = new BlockPos(100, 50, 0);
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final java.util.Set<Long> forcedChunks = new java.util.LinkedHashSet<>();
    private BlockPos sharedSpawn = new BlockPos(0, 64, 0);
    private final net.minecraft.world.level.dimension.end.EndDragonFight dragonFight;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, RandomSource random) {
        super(dimension, type, false, random);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(new File(dimensionFolder(server, dimension), "data"));
        this.dragonFight = dimension == Level.f_46430_ ? new net.minecraft.world.level.dimension.end.EndDragonFight() : null;
    }

    /** Vanilla's save layout: the overworld in the world folder, the nether in DIM-1, the end in DIM1. */
    private static File dimensionFolder(MinecraftServer server, ResourceKey<Level> dimension) {
        File world = server.worldDir().toFile();
        if (dimension == Level.f_46428_) return world;
        if (dimension == Level.f_46429_) return new File(world, "DIM-1");
        if (dimension == Level.f_46430_) return new File(world, "DIM1");
        return world.toPath().resolve("dimensions").resolve(dimension.m_135782_().m_135827_())
                .resolve(dimension.m_135782_().m_135815_()).toFile();
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public GameRules m_46469_() { return server.m_129900_(); }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    /** getRecipeManager: the server's recipes (item helper). */
    public net.minecraft.world.item.crafting.RecipeManager m_7465_() { return m_7654_().m_129894_(); }
    public DimensionDataStorage getDataStorage() { return m_8895_(); }
    public net.minecraft.core.RegistryAccess m_9598_() { return server.m_206579_(); }
    @Override protected net.minecraft.world.level.chunk.ChunkSource createChunkSource() { return new ServerChunkCache(this); }
    @Override public ServerChunkCache m_7726_() { return (ServerChunkCache) super.m_7726_(); }
    @Override public ServerChunkCache getChunkSource() { return m_7726_(); }

    public <T> net.minecraft.core.HolderGetter<T> m_246945_(ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key) {
        net.minecraft.core.Registry<T> registry = m_9598_().m_175515_(key);
        return registry.m_255303_();
    }
    /** The end's dragon fight record; null in other levels. */
    public net.minecraft.world.level.dimension.end.EndDragonFight m_8586_() { return dragonFight; }
    /** Whether the chunk (packed ChunkPos) is loaded, and so its entities with it. */
    public boolean m_143319_(long chunk) { return chunkIfLoaded((int) chunk, (int) (chunk >> 32)) != null; }

    /** Vanilla's arrival platform in the end: 5x5 obsidian at END_SPAWN_POINT, air three blocks above it. */
    public static void m_8617_(ServerLevel level) {
        BlockPos base = f_8562_;
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++)
                for (int y = -1; y < 3; y++)
                    level.m_46597_(base.m_7918_(x, y, z), (y == -1 ? net.minecraft.world.level.block.Blocks.f_50080_
                            : net.minecraft.world.level.block.Blocks.f_50016_).m_49966_());
    }

    /** The centre of the nearest placed structure of the tag within the radius (chunks), or null. */
    public BlockPos findNearestMapStructure(net.minecraft.tags.TagKey<net.minecraft.world.level.levelgen.structure.Structure> tag,
            BlockPos from, int radiusChunks, boolean skipKnown) {
        return m_215010_().nearest(tag, from, radiusChunks);
    }
    /** The level has one biome: the start point if it passes the test, else null. */
    public com.mojang.datafixers.util.Pair<BlockPos, net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> findClosestBiome3d(
            java.util.function.Predicate<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> test,
            BlockPos from, int radius, int horizontalStep, int verticalStep) {
        net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> here = m_204166_(from);
        return test.test(here) ? com.mojang.datafixers.util.Pair.of(from, here) : null;
    }

    public void m_8615_(long time) { setDayTime(time); }
    public BlockPos m_220360_() { return sharedSpawn; }
    public BlockPos getSharedSpawnPos() { return m_220360_(); }
    /**
     * The angle is dropped and only the position is stored, whereas vanilla keeps the spawn angle
     * in the level data too.
     */
    public void m_8733_(BlockPos pos, float angle) { sharedSpawn = pos.m_7949_(); }

    /** Clear weather for clearTime ticks, or rain (and thunder) for weatherTime ticks. */
    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        levelData.m_6393_(clearTime);
        levelData.m_6398_(weatherTime);
        levelData.m_6399_(weatherTime);
        levelData.m_5557_(raining);
        levelData.m_5565_(thundering);
    }

    /** Keeps the chunk loaded (or lets it go); true when that changed anything. */
    public boolean m_8602_(int x, int z, boolean forced) {
        long key = net.minecraft.world.level.ChunkPos.m_45589_(x, z);
        if (forced) { m_6325_(x, z); return forcedChunks.add(key); }
        return forcedChunks.remove(key);
    }

    /** One tick: LevelTickEvent START, chunk loads, time, weather, block entities, entities, LevelTickEvent END. */
    public void m_8793_(BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, haveTime));
        for (ServerPlayer player : m_6907_()) loadAround(player.m_20183_());
        postChunkLoads();
        tickTime();
        tickWeather();
        tickBlockEntities();
        tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, haveTime));
    }

    /** Chunks within two of a player are loaded, as the player's view keeps them. */
    private void loadAround(BlockPos pos) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) m_6325_(cx + dx, cz + dz);
    }

    private void tickTime() {
        gameTime++;
        if (m_46469_().m_46207_(GameRules.f_46140_)) dayTime++;
    }

    /** Counts the weather timers down; when one runs out the weather flips, as vanilla's cycle does. */
    private void tickWeather() {
        if (m_6042_().m_63935_() || !m_46469_().m_46207_(GameRules.RULE_WEATHER_CYCLE)) return;
        // While clear time remains, the only change is the countdown. Vanilla at this point also
        // switches raining and thundering off, so here rain or thunder set by other code lasts
        // through a clear spell.
        if (levelData.m_6537_() > 0) {
            levelData.m_6393_(levelData.m_6537_() - 1);
            return;
        }
        int thunder = levelData.m_6558_();
        if (thunder > 0) {
            if (--thunder == 0) levelData.m_5565_(!levelData.m_6534_());
        } else {
            thunder = levelData.m_6534_() ? f_46441_.m_188503_(12000) + 3600 : f_46441_.m_188503_(168000) + 12000;
        }
        levelData.m_6399_(thunder);
        int rain = levelData.m_6531_();
        if (rain > 0) {
            if (--rain == 0) levelData.m_5557_(!levelData.m_6533_());
        } else {
            rain = levelData.m_6533_() ? f_46441_.m_188503_(12000) + 12000 : f_46441_.m_188503_(168000) + 12000;
        }
        levelData.m_6398_(rain);
    }

    @SuppressWarnings("unchecked")
    @Override public java.util.List<ServerPlayer> m_6907_() { return (java.util.List<ServerPlayer>) super.m_6907_(); }
    @Override public java.util.List<ServerPlayer> players() { return m_6907_(); }

    /** Particles are not drawn here; the answer is how many players (within 32 blocks) would be sent them. */
    public <T extends net.minecraft.core.particles.ParticleOptions> int m_8767_(T particle, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : m_6907_()) if (p.m_20275_(x, y, z) <= 32.0 * 32.0) sent++;
        return sent;
    }
    public <T extends net.minecraft.core.particles.ParticleOptions> int sendParticles(T particle, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) { return m_8767_(particle, x, y, z, count, dx, dy, dz, speed); }
    /** Whether the one player would be sent them: in this level, within 32 blocks (512 when longDistance). */
    public <T extends net.minecraft.core.particles.ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean longDistance,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (player.m_9236_() != this) return false;
        double range = longDistance ? 512.0 : 32.0;
        return player.m_20275_(x, y, z) < range * range;
    }
    public <T extends net.minecraft.core.particles.ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return m_8624_(player, particle, longDistance, x, y, z, count, dx, dy, dz, speed);
    }

    @Override public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}
