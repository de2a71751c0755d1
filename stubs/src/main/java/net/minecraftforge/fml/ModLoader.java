// Stand-in for Minecraft Forge 47 (1.20.1) FML: ModLoader, loads the mods as the game does at start:
// finds each @Mod class and @Mod.EventBusSubscriber class in the class path roots that hold a
// META-INF/mods.toml, constructs the mods, joins the subscribers to their bus (honouring Dist), loads
// the configs, then fires the mod-bus loading events in Forge's order.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Supplier;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.*;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    /** Classes initialised before the mods load, so vanilla content is registered first (the game's Bootstrap). */
    public static final List<String> VANILLA_BOOTSTRAP = new ArrayList<>(List.of(
            "net.minecraft.sounds.SoundEvents", "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.enchantment.Enchantments",
            "net.minecraft.world.entity.EntityType", "net.minecraft.world.item.Items",
            "net.minecraft.world.item.alchemy.Potions", "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.level.block.entity.BlockEntityType", "net.minecraft.world.inventory.MenuType",
            "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.npc.VillagerProfession",
            "net.minecraftforge.common.ForgeMod"));
    /** Registries get their RegisterEvent in this order; any others follow, sorted by id. */
    private static final List<String> REGISTRY_ORDER = List.of("sound_event", "fluid", "mob_effect", "block",
            "enchantment", "entity_type", "item", "potion", "particle_type", "block_entity_type", "menu",
            "attribute", "point_of_interest_type", "villager_profession");
    /** Attribute sets of new entity types (EntityAttributeCreationEvent fills it). */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> ENTITY_ATTRIBUTE_SUPPLIERS = new LinkedHashMap<>();
    /** Entity type -> attribute -> base value (null: the attribute's default); the entity stand-in fills the
     *  vanilla types before load, EntityAttributeModificationEvent adds to it. */
    public static final Map<EntityType<? extends LivingEntity>, Map<Attribute, Double>> ENTITY_ATTRIBUTES = new LinkedHashMap<>();
    /** Client registration events (key mappings, overlays, renderers) the client stand-in adds; posted to every
     *  mod bus after FMLClientSetupEvent when a client loads. */
    public static final List<Supplier<? extends Event>> CLIENT_EVENTS = new ArrayList<>();

    /** Other mods' hosts that load as mods of their own (no @Mod class here); they join after the mods found. */
    public static final List<ModContainer> HOSTS = new ArrayList<>();

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static boolean loaded;

    public static synchronized boolean isLoaded() {
        return loaded;
    }

    public static synchronized List<ModContainer> mods() {
        return List.copyOf(MODS);
    }

    /** Loads every mod once per JVM; {@code client} runs a game client (Dist.CLIENT), else a dedicated server. */
    public static synchronized void load(boolean client) {
        if (loaded) return;
        loaded = true;
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        ClassLoader loader = Thread.currentThread().getContextClassLoader() != null
                ? Thread.currentThread().getContextClassLoader() : ModLoader.class.getClassLoader();
        for (String name : VANILLA_BOOTSTRAP) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException ignored) {
                // that stand-in has no such holder
            }
        }
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (Path root : modRoots(loader)) scan(root, loader, modClasses, subscribers);

        // Mods are constructed in class path root order, then by class file name within a root;
        // Forge orders them by the dependencies in mods.toml.
        for (Class<?> modClass : modClasses) {
            ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value());
            MODS.add(container);
            ModLoadingContext.get().setActiveContainer(container);
            try {
                container.instance = modClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ite ? ite.getCause() : e;
                if (cause instanceof RuntimeException r) throw r;
                if (cause instanceof Error err) throw err;
                throw new IllegalStateException("Failed to construct mod " + container.getModId(), cause);
            }
            for (Class<?> sub : subscribers) {
                Mod.EventBusSubscriber ann = sub.getAnnotation(Mod.EventBusSubscriber.class);
                String owner = ann.modid().isEmpty() ? modClasses.get(0).getAnnotation(Mod.class).value() : ann.modid();
                if (!owner.equals(container.getModId()) || !Arrays.asList(ann.value()).contains(FMLEnvironment.dist)) continue;
                ann.bus().bus().get().register(sub);
            }
        }
        MODS.addAll(HOSTS);

        Path configDir = FMLPaths.CONFIGDIR.get();
        ModConfig.loadConfigs(ModConfig.Type.COMMON, configDir);
        if (client) ModConfig.loadConfigs(ModConfig.Type.CLIENT, configDir);
        // Server configs load here at startup from the config folder; Forge loads them per world
        // when a server starts.
        ModConfig.loadConfigs(ModConfig.Type.SERVER, configDir);

        for (ForgeRegistry<?> registry : registryOrder()) postToMods(new RegisterEvent(registry.getRegistryKey(), registry));
        postToMods(new EntityAttributeCreationEvent(ENTITY_ATTRIBUTE_SUPPLIERS));
        addForgeAttributes();
        postToMods(new EntityAttributeModificationEvent(ENTITY_ATTRIBUTES));
        postToMods(new RegisterCapabilitiesEvent());
        dispatch(FMLCommonSetupEvent::new);
        if (client) {
            dispatch(FMLClientSetupEvent::new);
            for (Supplier<? extends Event> event : CLIENT_EVENTS) postToMods(event.get());
        }
        dispatch(InterModEnqueueEvent::new);
        for (ModContainer mod : MODS) {
            InterModProcessEvent event = new InterModProcessEvent(mod.getModId());
            ModLoadingContext.get().setActiveContainer(mod);
            mod.getEventBus().post(event);
            event.runEnqueuedWork();
        }
        // After IMC processing Forge also posts FMLLoadCompleteEvent; no such event is fired here.
        if (!MODS.isEmpty()) ModLoadingContext.get().setActiveContainer(MODS.get(0));
    }

    /** Forge's own attributes: swim speed on every living type, block and entity reach on the player. */
    private static void addForgeAttributes() {
        if (!ForgeMod.SWIM_SPEED.isPresent()) return;
        for (Map<Attribute, Double> attributes : ENTITY_ATTRIBUTES.values()) attributes.putIfAbsent(ForgeMod.SWIM_SPEED.get(), null);
        ResourceLocation playerId = new ResourceLocation("minecraft", "player");
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(playerId)) return;
        @SuppressWarnings("unchecked")
        EntityType<? extends LivingEntity> player = (EntityType<? extends LivingEntity>) ForgeRegistries.ENTITY_TYPES.getValue(playerId);
        Map<Attribute, Double> attributes = ENTITY_ATTRIBUTES.computeIfAbsent(player, t -> new LinkedHashMap<>());
        attributes.putIfAbsent(ForgeMod.BLOCK_REACH.get(), null);
        attributes.putIfAbsent(ForgeMod.ENTITY_REACH.get(), null);
    }

    /** Posts an event to every mod's bus (as the mod being loaded). */
    public static void postToMods(Event event) {
        for (ModContainer mod : MODS) {
            ModLoadingContext.get().setActiveContainer(mod);
            mod.getEventBus().post(event);
        }
    }

    /**
     * Each mod's listener runs on this thread and its enqueued work runs right after it; Forge
     * runs the listeners in parallel and all enqueued work on the main thread after them.
     */
    private static void dispatch(Supplier<? extends ParallelDispatchEvent> factory) {
        for (ModContainer mod : MODS) {
            ParallelDispatchEvent event = factory.get();
            ModLoadingContext.get().setActiveContainer(mod);
            mod.getEventBus().post(event);
            event.runEnqueuedWork();
        }
    }

    private static List<ForgeRegistry<?>> registryOrder() {
        List<ForgeRegistry<?>> all = new ArrayList<>(ForgeRegistries.all());
        all.sort(Comparator.comparingInt((ForgeRegistry<?> r) -> {
            ResourceLocation id = r.getRegistryKey().location();
            int i = id.m_135827_().equals("minecraft") ? REGISTRY_ORDER.indexOf(id.m_135815_()) : -1;
            return i < 0 ? REGISTRY_ORDER.size() : i;
        }).thenComparing(r -> r.getRegistryKey().location().toString()));
        return all;
    }

    /** The class path roots (folders or jars) that hold a META-INF/mods.toml. */
    private static List<Path> modRoots(ClassLoader loader) {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                if (url.getProtocol().equals("jar")) {
                    roots.add(Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
                } else {
                    roots.add(Path.of(url.toURI()).getParent().getParent());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    private static final byte[] MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SUB_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);

    private static void scan(Path root, ClassLoader loader, List<Class<?>> mods, List<Class<?>> subscribers) {
        TreeMap<String, byte[]> classes = new TreeMap<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> walk = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) walk.filter(f -> f.toString().endsWith(".class"))::iterator)
                        classes.put(root.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (var e : Collections.list(jar.entries())) {
                        if (!e.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(e)) {
                            classes.put(e.getName(), in.readAllBytes());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (var e : classes.entrySet()) {
            boolean isMod = contains(e.getValue(), MOD_DESC), isSub = contains(e.getValue(), SUB_DESC);
            if (!isMod && !isSub) continue;
            String name = e.getKey().substring(0, e.getKey().length() - 6).replace('/', '.');
            Class<?> c;
            try {
                c = Class.forName(name, false, loader);
            } catch (ClassNotFoundException ex) {
                throw new IllegalStateException(ex);
            }
            if (c.isAnnotationPresent(Mod.class)) mods.add(c);
            if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(c);
        }
    }

    private static boolean contains(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }
}
