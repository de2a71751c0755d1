package co.elberio.PathCraft.data;

import co.elberio.PathCraft.PathCraft;
import co.elberio.PathCraft.model.AlchemyRecipeDef;
import co.elberio.PathCraft.model.ArcaneCapacityDef;
import co.elberio.PathCraft.model.ArmorClassDef;
import co.elberio.PathCraft.model.CharacterData;
import co.elberio.PathCraft.model.ClassDef;
import co.elberio.PathCraft.model.CompanionDef;
import co.elberio.PathCraft.model.DataLint;
import co.elberio.PathCraft.model.DefParsers;
import co.elberio.PathCraft.model.DeityDef;
import co.elberio.PathCraft.model.DomainDef;
import co.elberio.PathCraft.model.EffectSaveDef;
import co.elberio.PathCraft.model.FeatDef;
import co.elberio.PathCraft.model.ItemAbilityDef;
import co.elberio.PathCraft.model.RaceDef;
import co.elberio.PathCraft.model.SageListingDef;
import co.elberio.PathCraft.model.SchoolDef;
import co.elberio.PathCraft.model.SkillDef;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.model.TalentDef;
import co.elberio.PathCraft.model.WeaponDef;
import co.elberio.PathCraft.rules.CalibrationTable;
import co.elberio.PathCraft.rules.LootLevel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Loads the data-defined layer from {@code data/<ns>/pathcraft/<kind>/<file>.json}.
 *
 * <p>Mob stats and calibration decode against a strict codec. Every other kind is parsed leniently
 * by {@link co.elberio.PathCraft.model.DefParsers}. In both cases a file that cannot be read is skipped
 * and logged rather than aborting the load.
 */
public final class PathCraftData {

    private static final Gson GSON = new GsonBuilder().create();
    private static final String ROOT = "pathcraft/";

    /**
     * The parity level whose table stands in for any level that has none.
     */
    private static final int SHIPPED_PARITY = 5;

    /**
     * Every field starts empty and is replaced whole on reload, never mutated, so a lookup before
     * the first reload finds nothing.
     */
    private static volatile Map<ResourceLocation, MobStatsEntry> mobStats = Map.of();
    private static volatile Map<Integer, CalibrationTable> calibration = Map.of();

    private static volatile Map<String, RaceDef> races = Map.of();
    private static volatile Map<String, ClassDef> classes = Map.of();
    private static volatile Map<String, FeatDef> feats = Map.of();
    private static volatile Map<String, SkillDef> skills = Map.of();
    private static volatile Map<String, SpellDef> spells = Map.of();
    private static volatile Map<String, TalentDef> talents = Map.of();
    private static volatile Map<String, DeityDef> deities = Map.of();
    private static volatile Map<String, SchoolDef> schools = Map.of();
    private static volatile Map<String, DomainDef> domains = Map.of();
    private static volatile Map<String, ArmorClassDef> armorClasses = Map.of();
    private static volatile List<WeaponDef> weapons = List.of();
    private static volatile Map<String, ItemAbilityDef> itemAbilities = Map.of();
    private static volatile Map<String, ArcaneCapacityDef> arcaneCapacity = Map.of();
    private static volatile List<AlchemyRecipeDef> alchemyRecipes = List.of();
    private static volatile List<EffectSaveDef> effectSaves = List.of();
    private static volatile List<SageListingDef> sageListings = List.of();
    private static volatile Map<String, CompanionDef> companions = Map.of();

    /** One data kind as the pack manager loads it. The name is the directory under the root. */
    private record KindSpec<T>(String name, boolean synced,
            BiFunction<String, JsonObject, T> parser, Consumer<Map<String, T>> assign) {

        CharacterKind<T> listener() {
            return new CharacterKind<>(this);
        }

        /** The client rebuilds this kind from the text the server sent, through this kind's OWN
         *  parser. A file the parser rejects is skipped and logged — one bad file must not cost the
         *  client every other kind that arrived fine. */
        void applyText(Map<String, String> files) {
            Map<String, T> parsed = new HashMap<>();
            for (var file : files.entrySet()) {
                try {
                    parsed.put(file.getKey(),
                            parser.apply(file.getKey(), GSON.fromJson(file.getValue(), JsonObject.class)));
                } catch (RuntimeException e) {
                    PathCraft.LOGGER.error("Skipping synced {} file {}: {}", name, file.getKey(), e.getMessage());
                }
            }
            // Published as one immutable map, so readers see the whole previous set or the whole
            // new one.
            assign.accept(Map.copyOf(parsed));
        }
    }

    /** The character and world data kinds, in one place so the server reload, the pack manager and
     *  the server-to-client sync can never disagree about which kinds exist. */
    private static final List<KindSpec<?>> CHARACTER_KINDS = List.of(
            new KindSpec<>("skills", true, DefParsers::skill, m -> skills = m),
            new KindSpec<>("spells", true, DefParsers::spell, m -> spells = m),
            new KindSpec<>("races", true, DefParsers::race, m -> races = m),
            new KindSpec<>("classes", true, DefParsers::clazz, m -> classes = m),
            new KindSpec<>("feats", true, DefParsers::feat, m -> feats = m),
            new KindSpec<>("talents", true, DefParsers::talent, m -> talents = m),
            new KindSpec<>("deities", true, DefParsers::deity, m -> deities = m),
            new KindSpec<>("domains", true, DefParsers::domain, m -> domains = m),
            new KindSpec<>("schools", true, DefParsers::school, m -> schools = m),
            new KindSpec<>("armor_classes", true, DefParsers::armorClass, PathCraftData::applyArmorClasses),
            new KindSpec<>("effect_saves", false, DefParsers::effectSave, PathCraftData::applyEffectSaves),
            // Each file is a contribution, not the whole answer: all files are folded together.
            new KindSpec<>("loot_levels", false, DefParsers::lootLevels, PathCraftData::applyLootLevels),
            new KindSpec<>("weapons", true, DefParsers::weapon, PathCraftData::applyWeapons),
            new KindSpec<>("item_abilities", true, DefParsers::itemAbility, m -> itemAbilities = m),
            new KindSpec<>("arcane_capacity", true, DefParsers::arcaneCapacity,
                    PathCraftData::applyArcaneCapacity),
            // Listings are a roster, and rosters are sorted so that two installs read the same.
            new KindSpec<>("sage_trades", false, DefParsers::sageListing,
                    m -> sageListings = m.values().stream()
                            .sorted(java.util.Comparator.comparing(SageListingDef::id))
                            .toList()),
            new KindSpec<>("companions", false, DefParsers::companion, m -> companions = m),
            new KindSpec<>("alchemy_recipes", true, DefParsers::alchemyRecipe,
                    m -> alchemyRecipes = m.values().stream()
                            .sorted(java.util.Comparator.comparing(AlchemyRecipeDef::id))
                            .toList()));

    /** The character-data files exactly as the server's last reload accepted them, kind by kind —
     *  what the sync hands a joining client. The client rebuilds its defs from these through the
     *  same lenient parsers the server used. Swapped whole after building, like every other map
     *  here. */
    private static volatile Map<String, Map<String, String>> syncedText = Map.of();

    /** Every reload listener this mod contributes. */
    public static List<PreparableReloadListener> listeners() {
        List<PreparableReloadListener> all = new ArrayList<>();
        all.add(new Kind<>("mob_stats", MobStatsEntry.CODEC, PathCraftData::applyMobStats));
        all.add(new Kind<>("calibration", CalibrationFile.CODEC, PathCraftData::applyCalibration));
        // Mob stats and calibration come first, then the character kinds in list order.
        CHARACTER_KINDS.forEach(kind -> all.add(kind.listener()));
        return all;
    }

    /** What the server's last reload accepted, for the sync to carry. */
    public static Map<String, Map<String, String>> syncedText() {
        // An immutable snapshot; empty until a synced kind has reloaded.
        return syncedText;
    }

    /** Run after every sync, for anything holding views derived from the synced maps. */
    private static final List<Runnable> SYNC_LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void onSynced(Runnable listener) {
        SYNC_LISTENERS.add(listener);
    }

    public static void removeSyncListener(Runnable listener) {
        SYNC_LISTENERS.remove(listener);
    }

    /** Rebuilds the synced kinds from what the server sent, then notifies every sync listener. */
    public static void applySynced(Map<String, Map<String, String>> data) {
        for (KindSpec<?> kind : CHARACTER_KINDS) {
            // Kinds that are unsynced, or absent from what the server sent, keep whatever the
            // client already holds; nothing here clears them.
            if (kind.synced() && data.containsKey(kind.name())) {
                kind.applyText(data.get(kind.name()));
            }
        }
        // Listeners run only after every synced kind is rebuilt, so a derived view never mixes old
        // and new kinds. The copy-on-write list lets a listener remove itself while this loop
        // runs.
        for (Runnable listener : SYNC_LISTENERS) {
            listener.run();
        }
    }

    /** The authored effect-save overrides, ordered by definition id. */
    public static List<EffectSaveDef> effectSaves() {
        return effectSaves;
    }

    private static void applyEffectSaves(Map<String, EffectSaveDef> byFile) {
        // Sorted by file id so every install sees the overrides in the same order.
        effectSaves = byFile.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(Map.Entry::getValue)
                .toList();
    }

    /** The authored pool, in the order of its definition ids. */
    public static List<SageListingDef> sageListings() {
        return sageListings;
    }

    /** Every defined companion kind, by id. */
    public static Map<String, CompanionDef> companions() {
        return companions;
    }

    /** The kind with this {@code id}, if any. */
    public static Optional<CompanionDef> companion(String id) {
        // The maps are immutable copies, so a null id throws NullPointerException rather than
        // returning empty.
        return Optional.ofNullable(companions.get(id));
    }

    /** The bonded kind whose entity IS {@code entityId}. Of the kinds binding that entity, the
     *  first by id. */
    public static Optional<CompanionDef> bondedKindOf(String entityId) {
        // Taking the lowest id makes the choice fixed when several bonded kinds bind one entity.
        return companions.values().stream()
                .filter(k -> k.sort() == CompanionDef.Sort.BONDED && k.entity().equals(entityId))
                .min(java.util.Comparator.comparing(CompanionDef::id));
    }

    /** The recipe corpus, in the order of its definition ids. */
    public static List<AlchemyRecipeDef> alchemyRecipes() {
        return alchemyRecipes;
    }

    /** The arcane capacity defined for this material, if the corpus defines it. */
    public static Optional<ArcaneCapacityDef> arcaneCapacity(String material) {
        return Optional.ofNullable(arcaneCapacity.get(material));
    }

    private static void applyArcaneCapacity(Map<String, ArcaneCapacityDef> byFile) {
        Map<String, ArcaneCapacityDef> byMaterial = new HashMap<>();
        // One entry per material; when two files name the same material only one of them is kept.
        byFile.values().forEach(d -> byMaterial.put(d.material(), d));
        arcaneCapacity = Map.copyOf(byMaterial);
    }

    /** The item-ability corpus, keyed by id. */
    public static Map<String, ItemAbilityDef> itemAbilities() {
        return itemAbilities;
    }

    public static Optional<ItemAbilityDef> itemAbility(String id) {
        return Optional.ofNullable(itemAbilities.get(id));
    }

    /** Every defined weapon, in match order. */
    public static List<WeaponDef> weapons() {
        return weapons;
    }

    /** Folds every file's extra, in id order, into the ONE global the engine reads. */
    private static void applyLootLevels(Map<String, LootLevel.Extra> byFile) {
        LootLevel.Extra all = LootLevel.Extra.NONE;
        // TreeSet gives id order, so the fold runs the same way everywhere; with no files the
        // engine gets NONE.
        for (String id : new java.util.TreeSet<>(byFile.keySet())) {
            all = all.with(byFile.get(id));
        }
        LootLevel.use(all);
    }

    private static void applyWeapons(Map<String, WeaponDef> byFile) {
        weapons = byFile.values().stream().sorted(WeaponDef.MATCH_ORDER).toList();
        // Counted after sorting, so this warns on server and client alike, once per reload or
        // sync.
        if (weapons.stream().filter(WeaponDef::fallback).count() > 1) {
            PathCraft.LOGGER.warn("More than one weapons file is marked as the fallback; the first one wins");
        }
    }

    public static Optional<ArmorClassDef> armorClass(String material) {
        return Optional.ofNullable(armorClasses.get(material));
    }

    private static void applyArmorClasses(Map<String, ArmorClassDef> byFile) {
        Map<String, ArmorClassDef> result = new HashMap<>();
        // Sorted by file id before the overwriting put, so with files "a" and "b" both naming one
        // material, "b" is kept on every machine.
        byFile.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e -> {
            ArmorClassDef previous = result.put(e.getValue().material(), e.getValue());
            if (previous != null) {
                PathCraft.LOGGER.warn("Armor material {} has more than one armor_classes file; {} wins",
                        e.getValue().material(), e.getKey());
            }
        });
        armorClasses = Map.copyOf(result);
    }

    /** The loaded character corpus, as consumers and the lint read it. */
    public static CharacterData characters() {
        // Built on each call from the current fields; each kind is swapped on its own, so a call
        // during a reload may see some kinds already replaced.
        return new CharacterData.Of(races, classes, feats, skills, spells, talents, deities, domains, schools);
    }

    /** Named problems with the loaded character data. Empty on a corpus that fits together. */
    public static List<String> characterProblems() {
        return DataLint.problems(characters());
    }

    /** The listed stats if there are any, else an estimate, else empty. */
    public static Optional<MobStatsEntry> mobStats(ResourceLocation entity) {
        MobStatsEntry listed = mobStats.get(entity);
        // An estimate is consulted only when the entity has no listed entry; a listed entry always
        // wins.
        return listed != null ? Optional.of(listed) : MobEstimates.of(entity);
    }

    /** Only what the data files themselves say, so an estimate can never be mistaken for authored
     *  data. */
    public static Optional<MobStatsEntry> listedMobStats(ResourceLocation entity) {
        return Optional.ofNullable(mobStats.get(entity));
    }

    public static int mobStatsCount() {
        return mobStats.size();
    }

    public static long mobStatsCount(String namespace) {
        return mobStats.keySet().stream().filter(id -> id.m_135827_().equals(namespace)).count();
    }

    /**
     * The calibration table for a parity level.
     *
     * <p>A parity level with no table of its own falls back to the level-5 table, or to
     * {@link CalibrationTable#ZERO} if that is missing too.
     */
    public static CalibrationTable calibration(int parityLevel) {
        // With tables for 3 and 5 loaded, calibration(3) returns table 3, calibration(7) returns
        // table 5, and with neither 7 nor 5 present the result is ZERO.
        CalibrationTable exact = calibration.get(parityLevel);
        if (exact != null) {
            return exact;
        }
        return calibration.getOrDefault(SHIPPED_PARITY, CalibrationTable.ZERO);
    }

    private static void applyMobStats(Map<ResourceLocation, MobStatsEntry> files) {
        Map<ResourceLocation, MobStatsEntry> result = new HashMap<>();
        for (var file : sorted(files)) {
            MobStatsEntry previous = result.put(file.getValue().entity(), file.getValue());
            if (previous != null) {
                PathCraft.LOGGER.warn("Entity {} has more than one mob_stats file; {} wins",
                        file.getValue().entity(), file.getKey());
            }
        }
        mobStats = Map.copyOf(result);
        // Cleared after the new listed map is published, so nothing MobEstimates held from the
        // previous reload outlives it.
        MobEstimates.clear();
        PathCraft.LOGGER.info("Loaded {} mob_stats entries", result.size());
    }

    private static void applyCalibration(Map<ResourceLocation, CalibrationFile> files) {
        Map<Integer, CalibrationTable> result = new HashMap<>();
        for (var file : sorted(files)) {
            // Two files with the same parity level overwrite without a warning; the later path in
            // sorted order is kept.
            result.put(file.getValue().parityLevel(), file.getValue().table());
        }
        calibration = Map.copyOf(result);
        PathCraft.LOGGER.info("Loaded {} calibration table(s)", result.size());
    }

    /** Sorted by file path so that, if two files claim the same entity, the winner is the same on
     *  every machine instead of whichever one hashed first. */
    private static <T> List<Map.Entry<ResourceLocation, T>> sorted(Map<ResourceLocation, T> files) {
        List<Map.Entry<ResourceLocation, T>> list = new ArrayList<>(files.entrySet());
        // Compared by the full string form, namespace included, so the order does not depend on
        // map iteration.
        list.sort(Comparator.comparing(e -> e.getKey().toString()));
        return list;
    }

    /**
     * A JSON-file kind parsed leniently through its spec's parser.
     *
     * <p>A file whose top level is not an object, or that the parser rejects, is skipped and logged
     * without taking the other files down with it.
     */
    private static final class CharacterKind<T> extends SimpleJsonResourceReloadListener {
        private final KindSpec<T> spec;

        CharacterKind(KindSpec<T> spec) {
            // The directory is the root plus the kind name, e.g. "pathcraft/skills".
            super(GSON, ROOT + spec.name());
            this.spec = spec;
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            Map<String, T> parsed = new HashMap<>();
            Map<String, String> text = new HashMap<>();
            for (var file : files.entrySet()) {
                // The key is the resource location of the file, directory and extension stripped,
                // e.g. data/ns/pathcraft/skills/foo.json becomes "ns:foo".
                String id = file.getKey().toString();
                try {
                    // A top-level array or primitive is turned into the same exception the parser
                    // throws, so it is skipped and logged like any other rejected file.
                    if (!file.getValue().isJsonObject()) {
                        throw new com.google.gson.JsonParseException("expected an object");
                    }
                    parsed.put(id, spec.parser().apply(id, file.getValue().getAsJsonObject()));
                    // Keep exactly what this reload accepted, so the server can hand it
                    // to a joining client to parse through this same kind.
                    text.put(id, file.getValue().toString());
                } catch (RuntimeException e) {
                    PathCraft.LOGGER.error("Skipping {} file {}: {}",
                            spec.name(), file.getKey(), e.getMessage());
                }
            }
            // Assigned even when nothing parsed, so a reload with no files for this kind empties
            // it rather than keeping stale defs.
            spec.assign().accept(Map.copyOf(parsed));
            if (spec.synced()) {
                // The copy-and-swap keeps the published map whole, so a concurrent sync
                // read never catches a build.
                synchronized (PathCraftData.class) {
                    // The lock makes this read-modify-write one step; without it two synced kinds
                    // finishing together could each copy the old map and the later swap would drop
                    // the other's entry.
                    Map<String, Map<String, String>> next = new HashMap<>(syncedText);
                    next.put(spec.name(), Map.copyOf(text));
                    syncedText = Map.copyOf(next);
                }
            }
            PathCraft.LOGGER.info("Loaded {} {}", parsed.size(), spec.name());
        }
    }

    private static final class Kind<T> extends SimpleJsonResourceReloadListener {
        private final String name;
        private final Codec<T> codec;
        private final BiConsumer<Map<ResourceLocation, T>, ResourceManager> apply;

        Kind(String name, Codec<T> codec, Consumer<Map<ResourceLocation, T>> apply) {
            super(GSON, ROOT + name);
            this.name = name;
            this.codec = codec;
            // The manager is dropped; only the decoded map reaches the apply callback.
            this.apply = (decoded, manager) -> apply.accept(decoded);
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            Map<ResourceLocation, T> decoded = new HashMap<>();
            for (var file : files.entrySet()) {
                // A file with any error is logged and skipped, even when the codec produced a
                // partial value.
                var parsed = codec.parse(JsonOps.INSTANCE, file.getValue());
                parsed.resultOrPartial(error -> PathCraft.LOGGER.error("Skipping {} file {}: {}",
                                name, file.getKey(), error));
                parsed.result().ifPresent(value -> decoded.put(file.getKey(), value));
            }
            // Keyed by the file's resource location, which the apply callbacks sort on.
            apply.accept(decoded, manager);
        }
    }

    /**
     * Static holder only; never instantiated.
     */
    private PathCraftData() {
    }
}
