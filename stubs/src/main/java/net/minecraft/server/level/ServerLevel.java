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

public class ServerLevel extends Level {
    /** Where the end's obsidian platform stands and travellers to the end arrive. */
    public static final BlockPos f_8562_ = new BlockPos(100, 50, 0);
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final java.util.Set<Long> forcedChunks = new java.util.LinkedHashSet<>();
    private BlockPos sharedSpawn = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, RandomSource random) {
        super(dimension, type, false, random);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(new File(dimensionFolder(server, dimension), "data"));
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
    public DimensionDataStorage getDataStorage() { return m_8895_(); }
    public net.minecraft.core.RegistryAccess m_9598_() { return server.m_206579_(); }
    public net.minecraft.core.RegistryAccess registryAccess() { return m_9598_(); }
    @Override protected net.minecraft.world.level.chunk.ChunkSource createChunkSource() { return new ServerChunkCache(this); }
    @Override public ServerChunkCache m_7726_() { return (ServerChunkCache) super.m_7726_(); }
    @Override public ServerChunkCache getChunkSource() { return m_7726_(); }

    public void m_8615_(long time) { setDayTime(time); }
    public BlockPos m_220360_() { return sharedSpawn; }
    public BlockPos getSharedSpawnPos() { return m_220360_(); }
    public void m_8733_(BlockPos pos, float angle) { sharedSpawn = pos.m_7949_(); }

    /** Clear weather for clearTime ticks, or rain (and thunder) for weatherTime ticks. */
    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        levelData.m_6393_(clearTime);
        levelData.m_6398_(weatherTime);
        levelData.m_6399_(weatherTime);
        levelData.m_5557_(raining);
        levelData.m_5565_(thundering);
    }
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        m_8606_(clearTime, weatherTime, raining, thundering);
    }

    /** Keeps the chunk loaded (or lets it go); true when that changed anything. */
    public boolean m_8602_(int x, int z, boolean forced) {
        long key = net.minecraft.world.level.ChunkPos.m_45589_(x, z);
        if (forced) { m_6325_(x, z); return forcedChunks.add(key); }
        return forcedChunks.remove(key);
    }
    public java.util.Set<Long> forcedChunks() { return java.util.Collections.unmodifiableSet(forcedChunks); }

    /** One tick: LevelTickEvent START, time, weather timers, chunk loads, block entities, LevelTickEvent END. */
    public void m_8793_(BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, haveTime));
        postChunkLoads();
        tickTime();
        tickWeather();
        tickBlockEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, haveTime));
    }
    public void tick(BooleanSupplier haveTime) { m_8793_(haveTime); }

    private void tickTime() {
        gameTime++;
        if (m_46469_().m_46207_(GameRules.f_46140_)) dayTime++;
    }

    /** Counts the weather timers down; when one runs out the weather flips, as vanilla's cycle does. */
    private void tickWeather() {
        if (m_6042_().m_63935_() || !m_46469_().m_46207_(GameRules.RULE_WEATHER_CYCLE)) return;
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

    @Override public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}
