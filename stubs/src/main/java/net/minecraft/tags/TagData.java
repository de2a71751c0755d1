// Stand-in for Minecraft 1.20.1's tag loading: reads data/<ns>/tags/<registry dir>/<path>.json from the data
// packs (all copies; "replace", "#other" references and {"id", "required": false} entries) and answers tag
// membership by id, for the registries, holders, blocks, items and entities of the other stand-ins.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * A plain id is added whether or not the registry holds it, and its required flag is never read;
 * Minecraft's tag loader instead fails a tag over a missing required element and skips a missing
 * optional one.
 */
public final class TagData {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(TagData.class);
    private static final Map<String, String> DIRS = Map.of("minecraft:block", "tags/blocks", "minecraft:item", "tags/items",
            "minecraft:entity_type", "tags/entity_types", "minecraft:fluid", "tags/fluids", "minecraft:game_event", "tags/game_events");

    /** registry id -> tag id -> resolved element ids */
    private static volatile Map<ResourceLocation, Map<ResourceLocation, Set<ResourceLocation>>> tags;

    private TagData() {}

    /** The folder a registry's tags live in, e.g. tags/blocks, tags/damage_type, tags/worldgen/biome. */
    public static String dir(ResourceLocation registry) {
        String dir = DIRS.get(registry.toString());
        if (dir != null) return dir;
        return "tags/" + (registry.m_135827_().equals("minecraft") ? "" : registry.m_135827_() + "/") + registry.m_135815_();
    }

    /** Whether the element id is in the tag. Tags load from the class path on first use if no server loaded them. */
    public static boolean contains(TagKey<?> tag, ResourceLocation id) { return members(tag).contains(id); }

    /** The resolved element ids of a tag; empty when no file defines it. */
    public static Set<ResourceLocation> members(TagKey<?> tag) {
        return loaded().getOrDefault(tag.registry().location(), Map.of()).getOrDefault(tag.location(), Set.of());
    }

    private static Map<ResourceLocation, Map<ResourceLocation, Set<ResourceLocation>>> loaded() {
        if (tags == null) {
            synchronized (TagData.class) {
                if (tags == null) load(new MultiPackResourceManager());
            }
        }
        return tags;
    }

    /** (Re)loads every registry's tags from the data: called by MultiPackResourceManager.reload. */
    public static synchronized void load(ResourceManager manager) {
        // file id ("ns:tags/blocks/logs") -> entries of all its copies, in pack order
        Map<ResourceLocation, List<Entry>> files = new HashMap<>();
        manager.m_214160_("tags", id -> id.m_135815_().endsWith(".json")).forEach((file, stack) -> {
            for (Resource r : stack) {
                try (Reader reader = r.m_215508_()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    String path = file.m_135815_().substring(0, file.m_135815_().length() - 5);
                    List<Entry> entries = files.computeIfAbsent(new ResourceLocation(file.m_135827_(), path), k -> new ArrayList<>());
                    if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                    for (JsonElement v : json.getAsJsonArray("values")) {
                        if (v.isJsonPrimitive()) entries.add(new Entry(v.getAsString(), true));
                        else {
                            JsonObject o = v.getAsJsonObject();
                            entries.add(new Entry(o.get("id").getAsString(), !o.has("required") || o.get("required").getAsBoolean()));
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("Couldn't read tag list {} from data pack {}", file, r.m_215506_(), e);
                }
            }
        });
        tags = resolve(files);
    }

    private record Entry(String id, boolean required) {}

    /** Splits "tags/<dir>/<path>" files by registry and resolves references; a tag missing a required reference is dropped. */
    private static Map<ResourceLocation, Map<ResourceLocation, Set<ResourceLocation>>> resolve(Map<ResourceLocation, List<Entry>> files) {
        Map<ResourceLocation, Map<ResourceLocation, Set<ResourceLocation>>> out = new HashMap<>();
        for (ResourceLocation registry : registriesIn(files.keySet())) {
            String dir = dir(registry) + "/";
            Map<ResourceLocation, List<Entry>> defs = new HashMap<>();
            files.forEach((file, entries) -> {
                if (file.m_135815_().startsWith(dir))
                    defs.put(new ResourceLocation(file.m_135827_(), file.m_135815_().substring(dir.length())), entries);
            });
            Map<ResourceLocation, Set<ResourceLocation>> built = new HashMap<>();
            for (ResourceLocation tag : defs.keySet()) build(tag, defs, built, new LinkedHashSet<>());
            built.values().removeIf(v -> v == FAILED);
            out.put(registry, Collections.unmodifiableMap(built));
        }
        return out;
    }

    private static final Set<ResourceLocation> FAILED = Collections.unmodifiableSet(new LinkedHashSet<>());

    private static Set<ResourceLocation> build(ResourceLocation tag, Map<ResourceLocation, List<Entry>> defs,
            Map<ResourceLocation, Set<ResourceLocation>> built, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> done = built.get(tag);
        if (done != null) return done;
        if (!visiting.add(tag)) {
            LOGGER.error("Tag {} refers to itself through {}", tag, visiting);
            return FAILED;
        }
        Set<ResourceLocation> members = new LinkedHashSet<>();
        List<String> missing = new ArrayList<>();
        for (Entry e : defs.get(tag)) {
            if (e.id.startsWith("#")) {
                ResourceLocation ref = new ResourceLocation(e.id.substring(1));
                Set<ResourceLocation> sub = defs.containsKey(ref) ? build(ref, defs, built, visiting) : FAILED;
                if (sub == FAILED) {
                    if (e.required) missing.add(e.id);
                } else members.addAll(sub);
            } else {
                members.add(new ResourceLocation(e.id));
            }
        }
        visiting.remove(tag);
        if (!missing.isEmpty()) {
            LOGGER.error("Couldn't load tag {} as it is missing following references: {}", tag, String.join(", ", missing));
            built.put(tag, FAILED);
            return FAILED;
        }
        Set<ResourceLocation> result = Collections.unmodifiableSet(members);
        built.put(tag, result);
        return result;
    }

    /** The registries whose tag folders hold files: the known plural folders, else tags/[ns/]<registry path>/. */
    private static Set<ResourceLocation> registriesIn(Set<ResourceLocation> files) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        for (ResourceLocation file : files) {
            String path = file.m_135815_().substring("tags/".length());
            String known = null;
            for (Map.Entry<String, String> d : DIRS.entrySet())
                if (file.m_135815_().startsWith(d.getValue() + "/")) known = d.getKey();
            if (known != null) out.add(new ResourceLocation(known));
            else if (path.startsWith("worldgen/")) {
                int slash = path.indexOf('/', "worldgen/".length());
                if (slash > 0) out.add(new ResourceLocation("minecraft", path.substring(0, slash)));
            } else {
                int slash = path.indexOf('/');
                if (slash > 0) out.add(new ResourceLocation("minecraft", path.substring(0, slash)));
            }
        }
        return out;
    }
}
