// Stand-in for Minecraft 1.20.1: Level, one dimension's blocks, block entities, entities, time and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<net.minecraft.core.Registry<Level>> DIMENSION_REGISTRY =
            ResourceKey.m_135788_(new ResourceLocation("dimension"));
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION_REGISTRY, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(DIMENSION_REGISTRY, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(DIMENSION_REGISTRY, new ResourceLocation("the_end"));
    public static final ResourceKey<Level> OVERWORLD = f_46428_;
    public static final ResourceKey<Level> NETHER = f_46429_;
    public static final ResourceKey<Level> END = f_46430_;

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    protected final Data levelData = new Data();
    protected long gameTime;
    protected long dayTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, Integer> light = new HashMap<>();
    private GameRules gameRules = new GameRules();
    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();
    private final StructureManager structureManager = new StructureManager(this);
    private ResourceKey<net.minecraft.world.level.biome.Biome> biome;
    private final net.minecraft.world.damagesource.DamageSources damageSources = new net.minecraft.world.damagesource.DamageSources();
    private final Map<java.util.UUID, net.minecraft.world.entity.Entity> entitiesByUuid = new LinkedHashMap<>();
    private final Map<Integer, net.minecraft.world.entity.Entity> entitiesById = new HashMap<>();
    private final Map<Long, net.minecraft.world.level.chunk.LevelChunk> loadedChunks = new LinkedHashMap<>();
    private final List<net.minecraft.world.level.chunk.LevelChunk> pendingChunkLoads = new ArrayList<>();
    private net.minecraft.world.level.chunk.ChunkSource chunkSource;

    protected Level(ResourceKey<Level> dimension, DimensionType type, boolean isClientSide, RandomSource random) {
        this.dimension = dimension; this.dimensionType = type; this.f_46443_ = isClientSide; this.f_46441_ = random;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public ResourceKey<Level> dimension() { return m_46472_(); }
    @Override public DimensionType m_6042_() { return dimensionType; }
    @Override public boolean m_5776_() { return f_46443_; }
    public RandomSource m_213780_() { return f_46441_; }
    public RandomSource getRandom() { return m_213780_(); }
    public MinecraftServer m_7654_() { return null; }
    public MinecraftServer getServer() { return m_7654_(); }
    public GameRules m_46469_() { return gameRules; }

    public net.minecraft.world.level.border.WorldBorder m_6857_() { return worldBorder; }
    public StructureManager m_215010_() { return structureManager; }

    // ---- biome: one for the whole level (plains, nether wastes, the end, or the void elsewhere) ----
    public ResourceKey<net.minecraft.world.level.biome.Biome> biomeKey() {
        if (biome != null) return biome;
        if (dimension == f_46428_) return net.minecraft.world.level.biome.Biomes.f_48202_;
        if (dimension == f_46429_) return net.minecraft.world.level.biome.Biomes.NETHER_WASTES;
        if (dimension == f_46430_) return net.minecraft.world.level.biome.Biomes.THE_END;
        return net.minecraft.world.level.biome.Biomes.f_48173_;
    }
    public void setBiome(ResourceKey<net.minecraft.world.level.biome.Biome> key) { this.biome = key; }
    /**
     * The position is never read, so every block in the level shares one biome; vanilla reads the
     * biome stored for that spot in its chunk.
     */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> m_204166_(BlockPos pos) {
        ResourceKey<net.minecraft.world.level.biome.Biome> key = biomeKey();
        return new net.minecraft.core.Holder.Reference<>(key, net.minecraft.world.level.biome.Biomes.VALUES.get(key));
    }
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) { return m_204166_(pos); }

    // ---- game events: posted as VanillaGameEvent (nothing here listens for vibrations) ----
    public void m_220400_(net.minecraft.world.entity.Entity cause, net.minecraft.world.level.gameevent.GameEvent event, Vec3 at) {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.VanillaGameEvent(this, event, at, cause));
    }
    public void m_142346_(net.minecraft.world.entity.Entity cause, net.minecraft.world.level.gameevent.GameEvent event, BlockPos at) {
        m_220400_(cause, event, Vec3.m_82512_(at));
    }

    public net.minecraft.world.damagesource.DamageSources m_269111_() { return damageSources; }
    public net.minecraft.world.damagesource.DamageSources damageSources() { return m_269111_(); }
    /** Vanilla's regional difficulty on Normal in a never-inhabited chunk: 1.5, rising to 2.0 as the world ages. */
    public net.minecraft.world.DifficultyInstance m_6436_(BlockPos pos) {
        float age = Math.max(0.0F, Math.min(1.0F, (gameTime - 72000.0F) / 1440000.0F)) * 0.25F;
        return new net.minecraft.world.DifficultyInstance(2.0F * (0.75F + age));
    }
    /** Entity events (hearts, smoke) are for clients to show; nothing is sent here. */
    public void m_7605_(net.minecraft.world.entity.Entity entity, byte event) {}

    // ---- time ----
    @Override public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public void setDayTime(long time) { this.dayTime = time; }
    /** Day from about 23460 to 12541 in each 24000-tick day; never in a fixed-time dimension. */
    public boolean m_46461_() {
        // Weather is not weighed here; vanilla's sky darkening also counts rain and thunder, so
        // during a thunderstorm this is false even at noon.
        if (dimensionType.m_63935_()) return false;
        long t = Math.floorMod(dayTime, 24000L);
        return t < 12542L || t >= 23460L;
    }

    // ---- weather ----
    public net.minecraft.world.level.storage.LevelData m_6106_() { return levelData; }
    public net.minecraft.world.level.storage.LevelData getLevelData() { return m_6106_(); }
    /**
     * Vanilla fades the rain and thunder levels in and out and reports rain only past a threshold,
     * and thunder only in dimensions with a sky and no ceiling; here the flags answer at once.
     */
    public boolean m_46471_() { return levelData.raining; }
    public boolean isRaining() { return m_46471_(); }
    public boolean m_46470_() { return levelData.raining && levelData.thundering; }
    public boolean isThundering() { return m_46470_(); }
    public boolean m_46758_(BlockPos pos) {
        // No biome check is made, so this is true in deserts and snowy places too; vanilla also
        // needs the biome to give rain at that position.
        return m_46471_() && m_45527_(pos) && m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
    }

    // ---- chunks: a chunk loads when first asked for or built in; its load event is posted at the next tick ----
    public net.minecraft.world.level.chunk.ChunkSource m_7726_() {
        if (chunkSource == null) chunkSource = createChunkSource();
        return chunkSource;
    }
    public net.minecraft.world.level.chunk.ChunkSource getChunkSource() { return m_7726_(); }
    protected net.minecraft.world.level.chunk.ChunkSource createChunkSource() { return new net.minecraft.world.level.chunk.ChunkSource(this); }
    public net.minecraft.world.level.chunk.LevelChunk m_6325_(int x, int z) {
        return loadedChunks.computeIfAbsent(ChunkPos.m_45589_(x, z), k -> {
            net.minecraft.world.level.chunk.LevelChunk chunk = new net.minecraft.world.level.chunk.LevelChunk(this, new ChunkPos(x, z));
            pendingChunkLoads.add(chunk);
            return chunk;
        });
    }
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int x, int z) { return m_6325_(x, z); }
    public net.minecraft.world.level.chunk.LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.getX() >> 4, pos.getZ() >> 4); }
    public net.minecraft.world.level.chunk.LevelChunk chunkIfLoaded(int x, int z) { return loadedChunks.get(ChunkPos.m_45589_(x, z)); }
    /** Posts ChunkEvent.Load for each chunk loaded since the last call. */
    protected void postChunkLoads() {
        while (!pendingChunkLoads.isEmpty()) {
            List<net.minecraft.world.level.chunk.LevelChunk> now = new ArrayList<>(pendingChunkLoads);
            pendingChunkLoads.clear();
            for (net.minecraft.world.level.chunk.LevelChunk c : now)
                net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ChunkEvent.Load(this, c, true));
        }
    }

    // ---- blocks ----
    @Override public BlockState m_8055_(BlockPos pos) {
        // Positions above or below the build height give the same default state as unset ones;
        // vanilla gives void air there.
        BlockState s = blocks.get(pos);
        if (s != null) return s;
        return Blocks.f_50016_.m_49966_();
    }
    /**
     * Any position inside the build height counts as loaded; vanilla also needs its chunk to be
     * loaded.
     */
    public boolean m_46749_(BlockPos pos) { return !m_151570_(pos); }
    public boolean isLoaded(BlockPos pos) { return m_46749_(pos); }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /**
     * Puts the state at pos. The old block's onRemove runs, a block entity is made for a new entity
     * block, and unless flag 16 is set, the six neighbours' shapes are updated (as vanilla does).
     */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int depth) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        m_46745_(pos);
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(pos); else blocks.put(pos, state);
        boolean moved = (flags & 64) != 0;
        old.m_60753_(this, pos, state, moved);
        // The block entity is made here, before onPlace runs below; vanilla runs onPlace first.
        if (state.m_155947_()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || !be.m_58903_().m_155262_(state)) {
                BlockEntity made = ((BaseEntityBlock) state.m_60734_()).m_142194_(pos, state);
                if (made != null) m_151523_(made);
            } else {
                be.m_155250_(state);
            }
        }
        state.m_60696_(this, pos, old, moved);
        // Only the six neighbours' shapes are updated; the neighborChanged notifications of flag 1
        // and vanilla's indirect shape updates are not done.
        if ((flags & 16) == 0 && depth > 0) {
            for (Direction d : Direction.values()) {
                BlockPos np = pos.m_121945_(d);
                BlockState ns = m_8055_(np);
                BlockState updated = ns.m_60728_(d.m_122424_(), state, this, np, pos);
                if (updated != ns) setBlock(np, updated, flags & ~32, depth - 1);
            }
        }
        return true;
    }
    @Override public boolean m_7471_(BlockPos pos, boolean moving) {
        // The spot always becomes air; vanilla puts in the block of the fluid that was there, so a
        // waterlogged block leaves its water behind.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (moving ? 64 : 0));
    }
    public boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }
    /** Breaks the block: it becomes air, and with drop set, the block's item falls there. */
    public boolean m_46953_(BlockPos pos, boolean drop, net.minecraft.world.entity.Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        BlockEntity be = m_7702_(pos);
        if (drop) net.minecraft.world.level.block.Block.m_49881_(state, this, pos, be, breaker, net.minecraft.world.item.ItemStack.f_41583_);
        // Vanilla also leaves the fluid's block rather than air and sends a block-destroy game
        // event and the breaking effect; none of that happens here.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    // ---- block entities ----
    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    public void m_151523_(BlockEntity be) {
        BlockPos pos = be.m_58899_();
        if (!m_8055_(pos).m_155947_()) return;
        be.m_142339_(this);
        be.m_6339_();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.m_7651_();
        be.onLoad();
    }
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.m_7651_();
    }
    public List<BlockEntity> blockEntities() { return new ArrayList<>(blockEntities.values()); }
    /** Runs each block entity's ticker, as the block hands it out. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        // Each ticker is asked for anew on every tick, and chunks are not checked; vanilla ticks
        // only in ticking chunks and skips a block entity whose type does not fit the block state
        // there.
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.m_58901_()) continue;
            BlockState state = m_8055_(be.m_58899_());
            if (!(state.m_60734_() instanceof BaseEntityBlock eb)) continue;
            BlockEntityTicker ticker = eb.m_142354_(this, state, be.m_58903_());
            if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
        }
    }
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {}

    // ---- heights, sky and light ----
    /** One above the highest block of the column that the heightmap counts, or the floor. */
    @Override public int m_6924_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = m_151558_() - 1; y >= m_141937_(); y--)
            if (type.m_64299_().test(m_8055_(p.m_122178_(x, y, z)))) return y + 1;
        return m_141937_();
    }
    /** True when nothing that stops light stands above pos and the dimension has a sky. */
    public boolean m_45527_(BlockPos pos) {
        if (!dimensionType.f_63856_()) return false;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = pos.getY() + 1; y < m_151558_(); y++) {
            BlockState s = m_8055_(p.m_122178_(pos.getX(), y, pos.getZ()));
            if (!s.m_60795_() && s.m_60815_()) return false;
        }
        return true;
    }
    public boolean canSeeSky(BlockPos pos) { return m_45527_(pos); }
    /** The light set at pos by setLight, or else the block's own light or open sky's (15 by day, 4 at night). */
    public int m_46803_(BlockPos pos) {
        // Light does not spread here: a glowing block lights only its own spot, and sky light is
        // all or nothing for each column, while vanilla spreads both and loses one level a step.
        Integer set = light.get(pos);
        if (set != null) return set;
        int sky = m_45527_(pos) ? (m_46461_() ? 15 : 4) : 0;
        return Math.max(sky, m_8055_(pos).m_60791_());
    }
    public void setLight(BlockPos pos, int value) {
        if (value < 0) light.remove(pos.m_7949_()); else light.put(pos.m_7949_(), Math.min(15, value));
    }

    // ---- ray casts ----
    /** Walks the ray block by block and returns where it first meets a shape (or a matching fluid). */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        BlockPos end = BlockPos.m_274446_(to);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.x : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.y : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.z : from.z - z);
        // The walk stops after 4096 blocks and then reports a miss at to; vanilla has no such cap.
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipBlock(ctx, pos, from, to);
            if (hit != null) return hit;
            if (pos.equals(end) || (tx > 1 && ty > 1 && tz > 1)) break;
            if (tx < ty && tx < tz) { x += sx; tx += tdx; }
            else if (ty < tz) { y += sy; ty += tdy; }
            else { z += sz; tz += tdz; }
        }
        return BlockHitResult.m_82426_(to, Direction.m_122372_(-d.x, -d.y, -d.z), end);
    }

    private BlockHitResult clipBlock(ClipContext ctx, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = m_8055_(pos);
        List<AABB> boxes = new ArrayList<>();
        if (!state.m_60795_()) {
            VoxelShape shape = ctx.m_45694_(state, this, pos);
            for (AABB b : shape.m_83299_()) boxes.add(b.m_82338_(pos));
        }
        // A matching fluid is hit as a full block here; vanilla uses the fluid's own shape, which
        // follows the fluid's height.
        if (ctx.fluid().m_45734_(m_6425_(pos))) boxes.add(new AABB(pos));
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB box : boxes) {
            var at = box.m_82371_(from, to);
            if (at.isEmpty()) continue;
            Vec3 p = at.get();
            double dist = p.m_82557_(from);
            if (dist >= bestDist) continue;
            bestDist = dist;
            boolean inside = box.m_82390_(from);
            best = new BlockHitResult(p, face(box, p, to.m_82546_(from)), pos, inside);
        }
        return best;
    }

    private static Direction face(AABB box, Vec3 p, Vec3 dir) {
        double e = 1.0E-7;
        if (Math.abs(p.x - box.minX) < e && dir.x > 0) return Direction.WEST;
        if (Math.abs(p.x - box.maxX) < e && dir.x < 0) return Direction.EAST;
        if (Math.abs(p.y - box.minY) < e && dir.y > 0) return Direction.DOWN;
        if (Math.abs(p.y - box.maxY) < e && dir.y < 0) return Direction.UP;
        if (Math.abs(p.z - box.minZ) < e && dir.z > 0) return Direction.NORTH;
        if (Math.abs(p.z - box.maxZ) < e && dir.z < 0) return Direction.SOUTH;
        return Direction.m_122372_(-dir.x, -dir.y, -dir.z);
    }

    // ---- entities ----
    /** Adds the entity unless one with its UUID is here or EntityJoinLevelEvent is canceled. */
    public boolean m_7967_(net.minecraft.world.entity.Entity entity) {
        if (entity == null || entitiesByUuid.containsKey(entity.m_20148_())) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this)))
            return false;
        entitiesByUuid.put(entity.m_20148_(), entity);
        entitiesById.put(entity.m_19879_(), entity);
        BlockPos at = entity.m_20183_();
        if (at != null) m_46745_(at);
        return true;
    }
    public void m_47205_(net.minecraft.world.entity.Entity entity) { m_7967_(entity); }
    /** Takes the entity out now and posts EntityLeaveLevelEvent (a removed entity leaves at the end of the tick). */
    public void removeEntity(net.minecraft.world.entity.Entity entity) {
        if (entitiesByUuid.remove(entity.m_20148_()) == null) return;
        entitiesById.remove(entity.m_19879_());
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityLeaveLevelEvent(entity, this));
    }
    /** Every entity here, players included, that is not removed. */
    public List<net.minecraft.world.entity.Entity> entities() {
        List<net.minecraft.world.entity.Entity> out = new ArrayList<>();
        for (net.minecraft.world.entity.Entity e : entitiesByUuid.values()) if (!e.m_213877_()) out.add(e);
        return out;
    }
    public net.minecraft.world.entity.Entity m_6815_(int id) {
        net.minecraft.world.entity.Entity e = entitiesById.get(id);
        return e == null || e.m_213877_() ? null : e;
    }
    public net.minecraft.world.entity.Entity getEntity(int id) { return m_6815_(id); }
    public net.minecraft.world.entity.Entity m_8791_(java.util.UUID id) {
        net.minecraft.world.entity.Entity e = entitiesByUuid.get(id);
        return e == null || e.m_213877_() ? null : e;
    }
    public net.minecraft.world.entity.Entity getEntity(java.util.UUID id) { return m_8791_(id); }
    /** The entities other than except whose boxes meet the box and pass the filter. */
    public List<net.minecraft.world.entity.Entity> m_6249_(net.minecraft.world.entity.Entity except, AABB box,
            java.util.function.Predicate<? super net.minecraft.world.entity.Entity> filter) {
        // The parts of multipart entities are not listed on their own; vanilla adds each part that
        // meets the box and passes the filter.
        List<net.minecraft.world.entity.Entity> out = new ArrayList<>();
        for (net.minecraft.world.entity.Entity e : entities())
            if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        return out;
    }
    public <T extends net.minecraft.world.entity.Entity> List<T> m_6443_(Class<T> type, AABB box, java.util.function.Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (net.minecraft.world.entity.Entity e : entities())
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends net.minecraft.world.entity.Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, java.util.function.Predicate<? super T> filter) {
        return m_6443_(type, box, filter);
    }
    public <T extends net.minecraft.world.entity.Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }
    public <T extends net.minecraft.world.entity.Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return m_45976_(type, box); }
    public List<? extends net.minecraft.world.entity.player.Player> m_6907_() {
        List<net.minecraft.world.entity.player.Player> out = new ArrayList<>();
        for (net.minecraft.world.entity.Entity e : entities()) if (e instanceof net.minecraft.world.entity.player.Player p) out.add(p);
        return out;
    }
    public List<? extends net.minecraft.world.entity.player.Player> players() { return m_6907_(); }
    public net.minecraft.world.entity.player.Player m_46003_(java.util.UUID id) {
        for (net.minecraft.world.entity.player.Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    /** The nearest player within distance (any distance when negative), spectators left out. */
    public net.minecraft.world.entity.player.Player m_5788_(double x, double y, double z, double distance, boolean creativeToo) {
        net.minecraft.world.entity.player.Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (net.minecraft.world.entity.player.Player p : m_6907_()) {
            // Here a false creativeToo leaves creative players out; vanilla's flag works the other
            // way, leaving them out when true, so the false that m_45930_ passes keeps them in
            // there.
            if (p.m_5833_() || (!creativeToo && p.m_7500_())) continue;
            double d = p.m_20275_(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestSq) { best = p; bestSq = d; }
        }
        return best;
    }
    public net.minecraft.world.entity.player.Player m_45930_(net.minecraft.world.entity.Entity near, double distance) {
        Vec3 at = near.m_20182_();
        return m_5788_(at.x, at.y, at.z, distance, false);
    }
    /** Ticks each entity (players between PlayerTickEvent START and END), then lets the removed ones leave. */
    protected void tickEntities() {
        for (net.minecraft.world.entity.Entity e : entities()) {
            // Passengers are ticked here too; vanilla ticks only entities that ride nothing and
            // lets each vehicle tick its passengers.
            if (e.m_213877_()) continue;
            if (e instanceof net.minecraft.world.entity.player.Player p) {
                net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                        new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.START, p));
                p.m_8119_();
                net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                        new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.END, p));
            } else {
                e.m_8119_();
            }
        }
        for (net.minecraft.world.entity.Entity e : new ArrayList<>(entitiesByUuid.values()))
            if (e.m_213877_()) removeEntity(e);
    }
    /** True when no block's collision shape meets the box. */
    public boolean m_45756_(net.minecraft.world.entity.Entity entity, AABB box) {
        // Only blocks are checked, and without the entity's collision context; vanilla also counts
        // other entities' hard shapes and the world border.
        for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(box.minX, box.minY, box.minZ),
                BlockPos.m_274561_(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            BlockState s = m_8055_(p);
            if (s.m_60795_()) continue;
            for (AABB b : s.m_60812_(this, p).m_83299_()) if (b.m_82338_(p).m_82381_(box)) return false;
        }
        return true;
    }
    public boolean m_45786_(net.minecraft.world.entity.Entity entity) { return m_45756_(entity, entity.m_20191_()); }
    /**
     * Only the world border is checked; vanilla's server level also refuses spawn-protected spots.
     */
    public boolean m_7966_(net.minecraft.world.entity.player.Player player, BlockPos pos) { return m_6857_().m_61937_(pos); }

    // ---- sounds, particles and level events: nothing is heard or seen here ----
    public void m_5594_(net.minecraft.world.entity.player.Player player, BlockPos pos, net.minecraft.sounds.SoundEvent sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch) {}
    public void playSound(net.minecraft.world.entity.player.Player player, BlockPos pos, net.minecraft.sounds.SoundEvent sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch) { m_5594_(player, pos, sound, source, volume, pitch); }
    public void m_6263_(net.minecraft.world.entity.player.Player player, double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch) {}
    public void playSound(net.minecraft.world.entity.player.Player player, double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch) { m_6263_(player, x, y, z, sound, source, volume, pitch); }
    public void m_46796_(int event, BlockPos pos, int data) {}

    /** The level's weather record (vanilla keeps it in the save's level data). */
    protected static final class Data implements ServerLevelData {
        boolean raining, thundering;
        int clearWeatherTime, rainTime, thunderTime;
        @Override public boolean m_6533_() { return raining; }
        @Override public boolean m_6534_() { return thundering; }
        @Override public void m_5557_(boolean v) { raining = v; }
        @Override public void m_5565_(boolean v) { thundering = v; }
        @Override public int m_6537_() { return clearWeatherTime; }
        @Override public int m_6531_() { return rainTime; }
        @Override public int m_6558_() { return thunderTime; }
        @Override public void m_6393_(int t) { clearWeatherTime = t; }
        @Override public void m_6398_(int t) { rainTime = t; }
        @Override public void m_6399_(int t) { thunderTime = t; }
    }
}
