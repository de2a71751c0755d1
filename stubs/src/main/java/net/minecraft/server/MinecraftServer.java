// Stand-in for Minecraft 1.20.1: MinecraftServer, the one server with its levels, players and tick loop.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.commands.Commands;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The integrated server. Use: {@code new MinecraftServer(gameDir, seed)}, {@link #start()}, then
 * {@link #tickServer()} for each tick, and {@link #stop()}.
 */
public class MinecraftServer {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("MinecraftServer");
    private final Path gameDir;
    private final Path worldDir;
    private final long seed;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<TickTask> tasks = new ConcurrentLinkedQueue<>();
    private final GameRules gameRules = new GameRules();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final net.minecraft.server.players.PlayerList playerList = new net.minecraft.server.players.PlayerList(this);
    private Commands commands = new Commands();
    private MultiPackResourceManager resourceManager;
    private int tickCount;
    private boolean running;
    private boolean published;

    public MinecraftServer(Path gameDir, long seed) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
        this.worldDir = this.gameDir.resolve("saves").resolve("world");
        this.seed = seed;
        MappedRegistry<DimensionType> types = new MappedRegistry<>(net.minecraft.core.registries.Registries.f_256787_);
        types.register(new net.minecraft.resources.ResourceLocation("overworld"), DimensionType.OVERWORLD);
        types.register(new net.minecraft.resources.ResourceLocation("the_nether"), DimensionType.NETHER);
        types.register(new net.minecraft.resources.ResourceLocation("the_end"), DimensionType.END);
        registryAccess.add(net.minecraft.core.registries.Registries.f_256787_, types);
        MappedRegistry<Biome> biomes = new MappedRegistry<>(net.minecraft.core.registries.Registries.f_256952_);
        Biomes.VALUES.forEach((key, biome) -> biomes.register(key.m_135782_(), biome));
        registryAccess.add(net.minecraft.core.registries.Registries.f_256952_, biomes);
        MappedRegistry<net.minecraft.world.level.levelgen.structure.Structure> structures = new MappedRegistry<>(net.minecraft.core.registries.Registries.f_256944_);
        net.minecraft.world.level.levelgen.structure.BuiltinStructures.VALUES.forEach(structures::register);
        registryAccess.add(net.minecraft.core.registries.Registries.f_256944_, structures);
    }

    public MinecraftServer() { this(net.minecraftforge.fml.loading.FMLPaths.GAMEDIR.get(), 0L); }

    // ---- lifecycle ----
    /**
     * Builds the overworld, nether and end, becomes the current server, registers commands, loads the data
     * (reload listeners) and posts the starting and started events.
     */
    public void start() {
        if (running) return;
        createLevel(Level.f_46428_, DimensionType.OVERWORLD);
        createLevel(Level.f_46429_, DimensionType.NETHER);
        createLevel(Level.f_46430_, DimensionType.END);
        net.minecraftforge.server.ServerLifecycleHooks.handleServerAboutToStart(this);
        net.minecraftforge.common.VillagerTradingManager.loadTrades();
        running = true;
        registerCommands();
        reloadData();
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStartingEvent(this));
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStartedEvent(this));
    }

    /** Adds a level (another dimension) to the running server. */
    public ServerLevel createLevel(ResourceKey<Level> key, DimensionType type) {
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k, type,
                RandomSource.m_216335_(seed ^ k.m_135782_().hashCode())));
    }

    private void registerCommands() {
        commands = new Commands();
        commands.m_82094_().register(Commands.m_82127_("reload").requires(s -> s.m_6761_(2)).executes(ctx -> {
            reloadResources();
            ctx.getSource().m_288197_(() -> net.minecraft.network.chat.Component.m_237115_("commands.reload.success"), true);
            return 1;
        }));
        net.minecraft.server.commands.VanillaCommands.register(commands.m_82094_());
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.RegisterCommandsEvent(commands.m_82094_()));
    }

    /** The data packs' dimension types (data/<ns>/dimension_type/*.json) join the dimension type registry. */
    private void loadDimensionTypes() {
        MappedRegistry<DimensionType> types = (MappedRegistry<DimensionType>) registryAccess.m_175515_(net.minecraft.core.registries.Registries.f_256787_);
        resourceManager.m_214159_("dimension_type", id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            String path = file.m_135815_();
            net.minecraft.resources.ResourceLocation id = new net.minecraft.resources.ResourceLocation(file.m_135827_(),
                    path.substring("dimension_type/".length(), path.length() - ".json".length()));
            if (types.m_7745_(id) != null) return;
            try (java.io.Reader reader = resource.m_215508_()) {
                com.google.gson.JsonObject json = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                // Reads only these five fields, and fixed_time only as present or absent, while
                // Minecraft decodes the whole dimension type, including the fixed time's value.
                types.register(id, new DimensionType(json.has("fixed_time"), json.get("has_skylight").getAsBoolean(),
                        json.get("has_ceiling").getAsBoolean(),
                        json.get("min_y").getAsInt(), json.get("height").getAsInt()));
            } catch (java.io.IOException | RuntimeException e) {
                throw new IllegalStateException("Bad dimension type " + file, e);
            }
        });
    }

    /** Collects the reload listeners (AddReloadListenerEvent) and runs them over the data packs. */
    private void reloadData() {
        resourceManager = new MultiPackResourceManager();
        // Runs on every reload here, so /reload can add dimension types, which Minecraft loads
        // only when the world loads.
        loadDimensionTypes();
        net.minecraftforge.event.AddReloadListenerEvent event = new net.minecraftforge.event.AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        List<PreparableReloadListener> listeners = new ArrayList<>(event.getListeners());
        listeners.addAll(0, List.of(recipeManager, lootData, lootModifiers)); // vanilla and Forge data (item helper)
        resourceManager.reload(listeners);
    }

    /** What /reload does: reload the data, then sync it to every player. */
    public void reloadResources() {
        reloadData();
        syncDatapack(null);
    }

    /** Posts OnDatapackSyncEvent for one joining player, or (null) for all players. */
    protected void syncDatapack(net.minecraft.server.level.ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.OnDatapackSyncEvent(new ArrayList<>(onlinePlayers()), player));
    }

    protected List<net.minecraft.server.level.ServerPlayer> onlinePlayers() { return playerList.m_11314_(); }

    // ---- players ----
    public net.minecraft.server.players.PlayerList m_6846_() { return playerList; }
    public net.minecraft.server.players.PlayerList getPlayerList() { return m_6846_(); }

    /**
     * A player joins: made in the overworld at the shared spawn, or as and where its saved data says; then
     * OnDatapackSyncEvent, the level's EntityJoinLevelEvent and PlayerLoggedInEvent are posted, as vanilla's
     * placeNewPlayer does.
     */
    public net.minecraft.server.level.ServerPlayer joinPlayer(com.mojang.authlib.GameProfile profile) {
        ServerLevel level = m_129783_();
        net.minecraft.server.level.ServerPlayer player = new net.minecraft.server.level.ServerPlayer(this, level, profile);
        net.minecraft.core.BlockPos spawn = level.m_220360_();
        player.m_6034_(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        net.minecraft.nbt.CompoundTag saved = playerList.load(player);
        ServerLevel savedLevel = saved == null || !saved.m_128441_("Dimension") ? null : m_129880_(ResourceKey.m_135785_(
                net.minecraft.core.registries.Registries.f_256858_, new net.minecraft.resources.ResourceLocation(saved.m_128461_("Dimension"))));
        if (savedLevel != null) player.setLevel(level = savedLevel);
        profileCache.m_10991_(profile);
        playerList.add(player);
        syncDatapack(player);
        level.m_7967_(player);
        net.minecraftforge.client.ClientControl.playerJoined(player); // a client run's first player is the local one
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }
    public net.minecraft.server.level.ServerPlayer joinPlayer(String name) {
        return joinPlayer(new com.mojang.authlib.GameProfile(
                java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)), name));
    }

    /** A player leaves: PlayerLoggedOutEvent, its data saved, then out of the level (EntityLeaveLevelEvent) and the list. */
    public void leavePlayer(net.minecraft.server.level.ServerPlayer player) {
        if (!playerList.m_11314_().contains(player)) return;
        net.minecraftforge.client.ClientControl.playerLeft(player); // the local client disconnects first
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.save(player);
        player.m_9236_().removeEntity(player);
        playerList.remove(player);
    }

    /** Posts the stopping event, saves every level's data, posts the stopped event. */
    public void stop() {
        if (!running) return;
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStoppingEvent(this));
        for (net.minecraft.server.level.ServerPlayer player : new ArrayList<>(playerList.m_11314_())) leavePlayer(player);
        saveAll();
        running = false;
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStoppedEvent(this));
        net.minecraftforge.server.ServerLifecycleHooks.handleServerStopped(this);
    }

    public void saveAll() {
        for (ServerLevel level : levels.values()) level.m_8895_().m_78151_();
    }

    // ---- ticking ----
    /** One tick: ServerTickEvent START, due tasks, each level's tick, ServerTickEvent END. */
    public void tickServer() {
        // Takes no time-left supplier and passes always-true to the levels; it never autosaves or
        // ticks the player list or network, all of which Minecraft's tick does.
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        // Queued tasks run inside the tick here, while Minecraft runs them as it waits between
        // ticks.
        runDueTasks();
        for (ServerLevel level : new ArrayList<>(levels.values())) level.m_8793_(() -> true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }

    /** Runs the queued tasks due by now (tasks queued while running wait for their own tick). */
    public void runDueTasks() {
        int n = tasks.size();
        for (int i = 0; i < n; i++) {
            TickTask task = tasks.peek();
            if (task == null || task.m_136254_() > tickCount) break;
            tasks.poll();
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task on Server", e);
            }
        }
    }

    public void m_6937_(TickTask task) { tasks.add(task); }
    /** Queues the work for the server thread; it runs during the next tick. */
    public void execute(Runnable work) { m_6937_(new TickTask(tickCount, work)); }
    public int m_129921_() { return tickCount; }
    public int getTickCount() { return m_129921_(); }

    // ---- levels ----
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return m_129880_(key); }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public ServerLevel overworld() { return m_129783_(); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public Iterable<ServerLevel> getAllLevels() { return m_129785_(); }
    public Collection<ServerLevel> levels() { return levels.values(); }

    // ---- the rest the mod asks of a server ----
    public GameRules m_129900_() { return gameRules; }
    public RegistryAccess m_206579_() { return registryAccess; }
    public Commands m_129892_() { return commands; }
    public GameProfileCache m_129927_() { return profileCache; }
    /** A singleplayer (integrated) server. */
    public boolean m_129792_() { return true; }
    /** Opened to LAN. */
    public boolean m_6992_() { return published; }
    public void setPublished(boolean published) { this.published = published; }
    public Path gameDir() { return gameDir; }
    public Path worldDir() { return worldDir; }

    // Recipes, loot tables and global loot modifiers read from the data (item helper's types).
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
    private final net.minecraft.world.level.storage.loot.LootDataManager lootData = new net.minecraft.world.level.storage.loot.LootDataManager();
    private final net.minecraftforge.common.loot.LootModifierManager lootModifiers = new net.minecraftforge.common.loot.LootModifierManager();
    public net.minecraft.world.item.crafting.RecipeManager m_129894_() { return recipeManager; }
    public net.minecraft.world.level.storage.loot.LootDataManager m_278653_() { return lootData; }
}
