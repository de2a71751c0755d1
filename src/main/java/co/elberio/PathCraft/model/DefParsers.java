/*
 * Turns JSON objects into validated definition records for skills, save effects, loot levels,
 * weapons, alchemy recipes, sage listings, companions, arcane capacities, item abilities, armor
 * classes, races, classes, spells, feats, talents, deities, domains and schools. Each public
 * method takes an id and a JsonObject, fills in defaults for absent optional keys, checks allowed
 * words and numeric ranges, and rejects bad input by throwing JsonParseException with a message
 * that names the offending value. Nested parts go through private helpers (sagePart, quickBuild,
 * spellcasting, roles, prerequisite), and all methods share the small readers string, integer,
 * ability and strings. The class keeps no state beyond the fixed SAVES set, so the methods can be
 * called in any order.
 */
package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.ArmorWeights;
import co.elberio.PathCraft.rules.HitDie;
import co.elberio.PathCraft.rules.LootLevel;
import co.elberio.PathCraft.rules.Progression;
import co.elberio.PathCraft.rules.SaveEffect;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * JSON to validated definitions; malformed entries are rejected with a {@link JsonParseException}.
 */
public final class DefParsers
{
    /**
     * The three save names accepted wherever a saving throw is named: effectSave's "save", the
     * keys of a class's "saves" object, and a spell's save "type".
     */
    private static final Set<String> SAVES = Set.of("fort", "ref", "will");

    public static SkillDef skill(String id, JsonObject o)
    {
        // The ability is required, and it must be an id that Ability.byId knows, or ability()
        // throws.
        Ability ability = ability(string(o, "ability"));
        // An absent category falls back to "adventuring", so only an explicit "background" sets
        // the background flag passed to SkillDef below.
        String category = o.has("category") ? string(o, "category") : "adventuring";
        if(!category.equals("background") && !category.equals("adventuring"))
            throw new JsonParseException("category must be 'background' or 'adventuring', got '" + category + "'");
        Map<Integer, List<FeatureSpec>> unlocks = new HashMap<>();
        if(o.has("unlocks"))
            for(Map.Entry<String, JsonElement> e : o.getAsJsonObject("unlocks").entrySet())
            {
                // Keys go through integer(), so a non-numeric key such as "five" fails with a "not
                // a whole number" message before the rank check runs.
                int ranks = integer(e.getKey());
                // Only these four rank thresholds may unlock features. Keys "5" and "05" both
                // parse to 5, so the later entry replaces the earlier one in the map.
                if(ranks != 5 && ranks != 10 && ranks != 15 && ranks != 20)
                    throw new JsonParseException("unlocks are at 5, 10, 15 and 20 ranks, got " + ranks);
                unlocks.put(ranks, FeatureSpec.parseList(e.getValue()));
            }
        // The armor check penalty flag is false unless the key is present and true.
        return new SkillDef(id, ability, category.equals("background"),
            o.has("armor_check_penalty") && o.get("armor_check_penalty").getAsBoolean(),
            FeatureSpec.parseList(o.get("passive")), unlocks);
    }

    /** How a status effect or a damage type is saved against. */
    public static EffectSaveDef effectSave(String id, JsonObject o)
    {
        // The kind word is matched exactly, so "Effect" or "DAMAGE" fall through to the default
        // and are rejected.
        EffectSaveDef.Kind kind = switch(string(o, "kind"))
        {
            case "effect" -> EffectSaveDef.Kind.EFFECT;
            case "damage" -> EffectSaveDef.Kind.DAMAGE;
            default ->
                throw new JsonParseException("kind must be 'effect' or 'damage', got '" + string(o, "kind") + "'");
        };
        // The save word is required and must be one of SAVES.
        String save = string(o, "save");
        if(!SAVES.contains(save))
            throw new JsonParseException("save must be fort, ref or will, got '" + save + "'");
        // The behavior is required, since string() throws when it is missing.
        SaveEffect behavior = switch(string(o, "behavior"))
        {
            case "half" -> SaveEffect.HALF;
            case "duration_halved" -> SaveEffect.DURATION_HALVED;
            case "negate" -> SaveEffect.NEGATE;
            case "all_or_nothing" -> SaveEffect.ALL_OR_NOTHING;
            default -> throw new JsonParseException("behavior must be half, duration_halved, negate or all_or_nothing, got '"
                + string(o, "behavior") + "'");
        };
        // These two checks pair kind with behavior: damage accepts only HALF, and an effect
        // accepts any behavior except HALF. For example, {"kind":"effect","behavior":"half"} is
        // rejected by the second check.
        if(kind == EffectSaveDef.Kind.DAMAGE && behavior != SaveEffect.HALF)
            throw new JsonParseException("damage is saved with 'half'");
        if(kind == EffectSaveDef.Kind.EFFECT && behavior == SaveEffect.HALF)
            throw new JsonParseException("a status effect is saved with duration_halved, negate or all_or_nothing");

        // An absent "scales" means "duration"; only "duration" and "amplifier" are accepted.
        String scales = o.has("scales") ? string(o, "scales") : "duration";
        if(!scales.equals("duration") && !scales.equals("amplifier"))
            throw new JsonParseException("scales must be 'duration' or 'amplifier', got '" + scales + "'");
        // An absent default_dc becomes 15, which lies inside the allowed 0 to 60 range.
        int defaultDc = o.has("default_dc") ? o.get("default_dc").getAsInt() : 15;
        if(defaultDc < 0 || defaultDc > 60)
            throw new JsonParseException("default_dc must be 0 to 60, got " + defaultDc);

        // An absent dc_source means "primary"; the three accepted values are primary, secondary
        // and none.
        String dcSource = o.has("dc_source") ? string(o, "dc_source") : "primary";
        if(!dcSource.equals("primary") && !dcSource.equals("secondary") && !dcSource.equals("none"))
            throw new JsonParseException("dc_source must be primary, secondary or none, got '" + dcSource + "'");
        Map<String, Integer> overrides = new HashMap<>();
        // Each override maps a key to an integer DC, read as the value's int.
        if(o.has("dc_overrides"))
            for(Map.Entry<String, JsonElement> e : o.getAsJsonObject("dc_overrides").entrySet())
                overrides.put(e.getKey(), e.getValue().getAsInt());
        Set<String> tags = new HashSet<>();
        // Tags are collected into a set, so repeated tags collapse to one.
        if(o.has("tags")) o.getAsJsonArray("tags").forEach(e -> tags.add(e.getAsString()));

        // A "target" is required here, and an absent charged_bonus becomes 0.
        return new EffectSaveDef(id, kind, string(o, "target"), save, behavior, scales, defaultDc,
            overrides, dcSource, o.has("charged_bonus") ? o.get("charged_bonus").getAsInt() : 0, tags);
    }

    /** Where chests, loot table prefixes and structures land on the 1 to 30 challenge rating scale. */
    public static LootLevel.Extra lootLevels(String id, JsonObject o)
    {
        // All three maps are read with the same rules: a key must hold a namespace and its value
        // must be a challenge rating from 1 to 30. A missing key yields an empty map.
        Map<String, Integer> chests = crMap(o, "chests");
        Map<String, Integer> prefixes = crMap(o, "prefixes");
        Map<String, Integer> structures = crMap(o, "structures");
        List<String> villages = new ArrayList<>();
        if(o.has("villages")) o.getAsJsonArray("villages").forEach(e ->
        {
            String prefix = e.getAsString();
            // Only the presence of a colon is checked. For example, "minecraft:chests/" passes and
            // "chests/village" is rejected.
            if(!prefix.contains(":"))
                throw new JsonParseException("a village prefix names a namespace ('ns:chests/...'), got '"
                    + prefix + "'");
            villages.add(prefix);
        });
        return new LootLevel.Extra(chests, prefixes, villages, structures);
    }

    /**
     * Reads one optional object of id to challenge rating. An absent key gives an empty, mutable
     * map rather than an error.
     */
    private static Map<String, Integer> crMap(JsonObject o, String key)
    {
        Map<String, Integer> out = new HashMap<>();
        if(!o.has(key)) return out;
        for(Map.Entry<String, JsonElement> e : o.getAsJsonObject(key).entrySet())
        {
            // A key such as "ns:chests/tower" passes, while "chests/tower" throws. The rating
            // check then requires 1 ≤ cr ≤ 30, so 0 and 31 both fail.
            if(!e.getKey().contains(":"))
                throw new JsonParseException("'" + e.getKey() + "' in " + key + " must name a namespace ('ns:path')");
            int cr = e.getValue().getAsInt();
            if(cr < 1 || cr > 30)
                throw new JsonParseException("the challenge rating of '" + e.getKey() + "' is 1 to 30, got " + cr);
            out.put(e.getKey(), cr);
        }
        return out;
    }

    public static WeaponDef weapon(String id, JsonObject o)
    {
        List<String> items = new ArrayList<>();
        if(o.has("items")) o.getAsJsonArray("items").forEach(e -> items.add(e.getAsString()));
        // A fallback weapon may list no items, but a non-fallback weapon must list at least one.
        boolean fallback = o.has("fallback") && o.get("fallback").getAsBoolean();
        if(items.isEmpty() && !fallback)
            throw new JsonParseException("a weapon lists the items it covers, or is the fallback");
        String group = string(o, "group");
        // The group must appear in CharacterRules.WEAPON_GROUPS. Matching is by exact string.
        if(!CharacterRules.WEAPON_GROUPS.contains(group))
            throw new JsonParseException("unknown weapon group '" + group + "'");
        String proficiency = string(o, "proficiency");
        if(!proficiency.equals("simple") && !proficiency.equals("martial") && !proficiency.equals("exotic"))
            throw new JsonParseException("proficiency must be 'simple', 'martial' or 'exotic', got '"
                + proficiency + "'");
        // Damage types are collected into a set before checking, so duplicates collapse. Each one
        // is then tested against the three physical types, and an empty set is rejected after the
        // loop.
        Set<String> types = new HashSet<>();
        if(o.has("damage_types")) o.getAsJsonArray("damage_types").forEach(e -> types.add(e.getAsString()));
        for(String type : types)
            if(!type.equals("slashing") && !type.equals("piercing") && !type.equals("bludgeoning"))
                throw new JsonParseException("damage type must be slashing, piercing or bludgeoning, got '"
                    + type + "'");
        if(types.isEmpty()) throw new JsonParseException("a weapon needs at least one damage type");
        // Defaults are 1 threat step and a ×2 multiplier. Both lie inside the checked ranges of 1
        // to 10 and 2 to 6, so omitting either passes.
        int steps = o.has("threat_steps") ? o.get("threat_steps").getAsInt() : 1;
        int multiplier = o.has("crit_multiplier") ? o.get("crit_multiplier").getAsInt() : 2;
        if(steps < 1 || steps > 10 || multiplier < 2 || multiplier > 6)
            throw new JsonParseException("threat_steps is 1 to 10 and crit_multiplier 2 to 6, got "
                + steps + " and " + multiplier);
        // An absent priority becomes 0, and any value must stay within -100 to 100.
        int priority = o.has("priority") ? o.get("priority").getAsInt() : 0;
        if(priority < -100 || priority > 100)
            throw new JsonParseException("priority is -100 to 100, got " + priority);
        List<String> projectiles = new ArrayList<>();
        if(o.has("projectiles")) o.getAsJsonArray("projectiles").forEach(e -> projectiles.add(e.getAsString()));
        // The two_handed, light and finesse flags are each false unless present and true.
        return new WeaponDef(id, items, group, proficiency, types, steps, multiplier, fallback,
            o.has("two_handed") && o.get("two_handed").getAsBoolean(), priority, projectiles,
            o.has("light") && o.get("light").getAsBoolean(),
            o.has("finesse") && o.get("finesse").getAsBoolean());
    }

    public static AlchemyRecipeDef alchemyRecipe(String id, JsonObject o)
    {
        // An absent dc becomes 0, which the next check rejects, so every recipe must give a DC of
        // at least 1.
        int dc = o.has("dc") ? o.get("dc").getAsInt() : 0;
        if(dc < 1) throw new JsonParseException("a recipe has a DC of at least 1, got " + dc);
        // An absent seconds value becomes 10. Values below 1 are not rejected but raised to 1 by
        // the Math.max in the return below, so 0 or -5 both become 1.
        int seconds = o.has("seconds") ? o.get("seconds").getAsInt() : 10;
        List<AlchemyRecipeDef.Ingredient> ingredients = new ArrayList<>();
        if(o.has("ingredients")) for(JsonElement e : o.getAsJsonArray("ingredients"))
        {
            JsonObject one = e.getAsJsonObject();
            String item = string(one, "item");
            // Each ingredient needs an "item" and a count of at least 1; an absent count means 1.
            int count = one.has("count") ? one.get("count").getAsInt() : 1;
            if(count < 1) throw new JsonParseException("an ingredient is at least one, got " + count);
            ingredients.add(new AlchemyRecipeDef.Ingredient(item, count));
        }
        // The count of ingredient entries must be 1 to 4. Two entries naming the same item are
        // kept as separate ingredients.
        if(ingredients.isEmpty() || ingredients.size() > 4)
            throw new JsonParseException("a recipe has one to four ingredients");
        int count = o.has("count") ? o.get("count").getAsInt() : 1;
        if(count < 1) throw new JsonParseException("a recipe makes at least one, got " + count);
        // An absent requires_feature is stored as an empty string.
        String requires = o.has("requires_feature") ? o.get("requires_feature").getAsString() : "";
        // The ingredient list is copied with List.copyOf, so the record receives an unmodifiable
        // list.
        return new AlchemyRecipeDef(id, dc, Math.max(1, seconds), List.copyOf(ingredients),
            string(o, "result"), count, requires);
    }

    public static SageListingDef sageListing(String id, JsonObject o)
    {
        // Absent tier and slot take out-of-range defaults (0 and -1), so the check below makes
        // both effectively required.
        int tier = o.has("tier") ? o.get("tier").getAsInt() : 0;
        int slot = o.has("slot") ? o.get("slot").getAsInt() : -1;
        // The bounds come from SageListingDef.TIERS and SageListingDef.SLOTS, with tier starting
        // at 1 and slot at 0.
        if(tier < 1 || tier > SageListingDef.TIERS || slot < 0 || slot >= SageListingDef.SLOTS)
            throw new JsonParseException("a listing has a tier of 1 to 5 and a slot of 0 to 1, got " + tier
                + " and " + slot);
        int weight = o.has("weight") ? o.get("weight").getAsInt() : 1;
        if(weight < 1) throw new JsonParseException("a weight is at least 1, got " + weight);
        // The first price is required and the second is optional. An absent second price becomes
        // Price.NONE.
        SageListingDef.Price price = sagePrice(o, "price", true);
        SageListingDef.Price second = sagePrice(o, "price2", false);
        // The defaults are 4 uses and 5 experience. Uses must be at least 1 and experience at
        // least 0.
        int uses = o.has("uses") ? o.get("uses").getAsInt() : 4;
        int xp = o.has("xp") ? o.get("xp").getAsInt() : 5;
        if(uses < 1 || xp < 0)
            throw new JsonParseException("a listing can be bought at least once and gives no less than 0 experience, got "
                + uses + " and " + xp);
        if(!o.has("sells") || !o.get("sells").isJsonObject())
            throw new JsonParseException("a listing needs 'sells'");
        // The top-level "sells" part is parsed with mayPool true, so a listing itself may be a
        // pool.
        return new SageListingDef(id, tier, slot, weight, price, second, uses, xp,
            sagePart(o.getAsJsonObject("sells"), true));
    }

    /**
     * Reads a price object. A missing key throws only when required is true, and otherwise returns
     * Price.NONE. A present price needs an "item" and a count of 1 to 64, with 1 as the default.
     */
    private static SageListingDef.Price sagePrice(JsonObject o, String key, boolean required)
    {
        if(!o.has(key))
        {
            if(required) throw new JsonParseException("a listing needs a '" + key + "'");
            return SageListingDef.Price.NONE;
        }
        JsonObject price = o.getAsJsonObject(key);
        int count = price.has("count") ? price.get("count").getAsInt() : 1;
        if(count < 1 || count > 64)
            throw new JsonParseException("a price is 1 to 64 of an item, got " + count);
        return new SageListingDef.Price(string(price, "item"), count);
    }

    /**
     * Validates one sold part by its type and returns a Sells that keeps the raw JsonObject, so
     * values such as "item" or "spell" are checked here but read later from that object. Only a
     * pool fills the from list.
     */
    private static SageListingDef.Sells sagePart(JsonObject o, boolean mayPool)
    {
        String type = string(o, "type");
        // The type must be listed in SageListingDef.TYPES before the switch runs. The default
        // branch below is reached only for a type in TYPES that has no case here.
        if(!SageListingDef.TYPES.contains(type))
            throw new JsonParseException("a listing sells one of " + SageListingDef.TYPES + ", not '" + type + "'");
        List<SageListingDef.Sells> from = new ArrayList<>();
        switch(type)
        {
            case "pool" ->
            {
                // A pool must have a non-empty "from" array. Its members are parsed with mayPool
                // false, so pools nest only one level. For example, a pool whose "from" holds
                // another pool throws.
                if(!mayPool || !o.has("from") || o.getAsJsonArray("from").isEmpty())
                    throw new JsonParseException("a pool is made of one or more things, and is not in a pool");
                for(JsonElement e : o.getAsJsonArray("from"))
                    from.add(sagePart(e.getAsJsonObject(), false));
            }
            case "item" ->
            {
                // The call's result is discarded. It only requires a primitive "item" key to
                // exist.
                string(o, "item");
                int count = o.has("count") ? o.get("count").getAsInt() : 1;
                if(count < 1 || count > 64) throw new JsonParseException("an item is 1 to 64, got " + count);
            }
            case "scroll" ->
            {
                // A scroll either names a "spell" or, without one, must give a valid min_level to
                // max_level range. Its caster_level must be at least 1 either way.
                if(!o.has("spell")) spellLevels(o);
                requirePositive(o, "caster_level", 1);
            }
            case "potion" ->
            {
                // A potion always needs a named spell, unlike a scroll.
                string(o, "spell");
                requirePositive(o, "caster_level", 1);
            }
            case "wand" ->
            {
                // A wand always needs a spell level range. Charges default to 10 and caster level
                // to 1, and both must be at least 1.
                spellLevels(o);
                requirePositive(o, "charges", 10);
                requirePositive(o, "caster_level", 1);
            }
            case "wondrous" ->
            {
                // The bonus defaults to 1 and must lie from 1 to 5.
                int bonus = o.has("bonus") ? o.get("bonus").getAsInt() : 1;
                if(bonus < 1 || bonus > 5)
                    throw new JsonParseException("a wondrous item's bonus is 1 to 5, got " + bonus);
            }
            case "masterwork" ->
            {
                // A masterwork listing requires a non-empty "items" array. The entries themselves
                // are not checked here.
                if(!o.has("items") || o.getAsJsonArray("items").isEmpty())
                    throw new JsonParseException("a masterwork listing names the items it may be");
            }
            case "book" ->
            {
                // A book needs an "enchantment" and a level of at least 1, with 1 as the default.
                string(o, "enchantment");
                requirePositive(o, "level", 1);
            }
            default -> throw new JsonParseException("unknown type " + type);
        }
        return new SageListingDef.Sells(type, o, from);
    }

    /** Checks a {@code min_level} to {@code max_level} spell level range: 0 to 9 and not backward. */
    private static void spellLevels(JsonObject o)
    {
        // A missing bound becomes -1, which fails the low < 0 test, so both keys are required. For
        // example, min 2 and max 1 fail high < low, and max 10 fails high > 9.
        int low = o.has("min_level") ? o.get("min_level").getAsInt() : -1;
        int high = o.has("max_level") ? o.get("max_level").getAsInt() : -1;
        if(low < 0 || high < low || high > 9)
            throw new JsonParseException("a spell level range is 'min_level' and 'max_level', 0 to 9 and not"
                + " backward, got " + low + " and " + high);
    }

    /**
     * Checks only and returns nothing. An absent key is tested as the fallback, and every call
     * here passes a positive fallback, so an absent key always passes.
     */
    private static void requirePositive(JsonObject o, String key, int fallback)
    {
        int value = o.has(key) ? o.get(key).getAsInt() : fallback;
        if(value < 1) throw new JsonParseException("'" + key + "' is at least 1, got " + value);
    }

    public static CompanionDef companion(String id, JsonObject o)
    {
        // Sort.byId signals an unknown word with null, which the next line turns into an error
        // naming the word.
        CompanionDef.Sort sort = CompanionDef.Sort.byId(string(o, "sort"));
        if(sort == null)
            throw new JsonParseException("a companion's sort is bonded, summoned, figurine or familiar, not '"
                + string(o, "sort") + "'");
        // Challenge rating: where it starts, what each level adds, and where it stops.
        JsonObject cr = o.has("cr") && o.get("cr").isJsonObject() ? o.getAsJsonObject("cr") : new JsonObject();
        double base = cr.has("base") ? cr.get("base").getAsDouble() : 1;
        double perLevel = cr.has("per_level") ? cr.get("per_level").getAsDouble() : 0;
        double max = cr.has("max") ? cr.get("max").getAsDouble() : 20;
        // The allowed shape is base > 0, a non-negative per-level step, and base ≤ max ≤ 30. For
        // example, base 2 with max 1 is rejected even though both are positive.
        if(base <= 0 || perLevel < 0 || max < base || max > 30)
            throw new JsonParseException("a companion's challenge rating starts above 0, never falls and"
                + " stops at 30 at most, got " + base + ", " + perLevel + ", " + max);
        // The per-level gains default to 0 and are capped separately: health at 10, damage at 5,
        // armor at 3.
        double health = o.has("health_per_level") ? o.get("health_per_level").getAsDouble() : 0;
        double damage = o.has("damage_per_level") ? o.get("damage_per_level").getAsDouble() : 0;
        double armor = o.has("armor_per_level") ? o.get("armor_per_level").getAsDouble() : 0;
        if(health < 0 || damage < 0 || armor < 0 || health > 10 || damage > 5 || armor > 3)
            throw new JsonParseException("what a level adds is 0 to 10 health, 0 to 5 damage"
                + " and 0 to 3 armor, got " + health + ", " + damage + ", " + armor);
        // An absent max_level becomes 20, and any value must be from 1 to 20.
        int maxLevel = o.has("max_level") ? o.get("max_level").getAsInt() : 20;
        if(maxLevel < 1 || maxLevel > 20)
            throw new JsonParseException("a companion's highest level is 1 to 20, got " + maxLevel);
        return new CompanionDef(id, string(o, "entity"), sort, base, perLevel, max,
            health, damage, armor, maxLevel);
    }

    public static ArcaneCapacityDef arcaneCapacity(String id, JsonObject o)
    {
        String material = string(o, "material");
        // An absent capacity becomes 0, which is rejected, so capacity must be given and at least
        // 1.
        int capacity = o.has("capacity") ? o.get("capacity").getAsInt() : 0;
        if(capacity < 1) throw new JsonParseException("an Arcane Capacity is at least 1, got " + capacity);
        // A material without a namespace gets "minecraft:" in front. For example, "gold_ingot" is
        // stored as "minecraft:gold_ingot", while "mod:ore" is kept as is.
        return new ArcaneCapacityDef(material.contains(":") ? material : "minecraft:" + material, capacity);
    }

    public static ItemAbilityDef itemAbility(String id, JsonObject o)
    {
        // An absent cost becomes 0 and is rejected, so every ability gives a cost of at least 1.
        int cost = o.has("cost") ? o.get("cost").getAsInt() : 0;
        if(cost < 1) throw new JsonParseException("an ability costs at least 1, got " + cost);
        Set<String> kinds = new HashSet<>();
        if(o.has("applies_to")) o.getAsJsonArray("applies_to").forEach(e -> kinds.add(e.getAsString()));
        // applies_to must be non-empty and every entry must be in ItemAbilityDef.KINDS.
        if(kinds.isEmpty() || !ItemAbilityDef.KINDS.containsAll(kinds))
            throw new JsonParseException("applies_to lists weapon, bow or armor, got " + kinds);
        List<FeatureSpec> features = FeatureSpec.parseList(o.get("features"));
        // The features list must hold at least one entry after parsing.
        if(features.isEmpty()) throw new JsonParseException("an ability has at least one feature");
        // The kinds set is copied with Set.copyOf, so the record gets an unmodifiable set.
        return new ItemAbilityDef(id, cost, Set.copyOf(kinds), features);
    }

    public static ArmorClassDef armorClass(String id, JsonObject o)
    {
        String material = string(o, "material");
        // The class word is matched exactly against light, medium and heavy.
        ArmorWeights.Weight weight = switch(string(o, "class"))
        {
            case "light" -> ArmorWeights.Weight.LIGHT;
            case "medium" -> ArmorWeights.Weight.MEDIUM;
            case "heavy" -> ArmorWeights.Weight.HEAVY;
            default -> throw new JsonParseException("class must be light, medium or heavy, got '"
                + string(o, "class") + "'");
        };
        // An absent max_dex is treated the same as an explicit null, giving Integer.MAX_VALUE.
        int maxDex = o.has("max_dex") && !o.get("max_dex").isJsonNull()
            ? o.get("max_dex").getAsInt() : Integer.MAX_VALUE; // explicit null means "no cap" and is not an error
        if(maxDex < 0) throw new JsonParseException("max_dex can't be negative, got " + maxDex);
        // The penalty is stored as a non-negative magnitude. An absent key means 0.
        double acp = o.has("armor_check_penalty") ? o.get("armor_check_penalty").getAsDouble() : 0;
        if(acp < 0) throw new JsonParseException("armor_check_penalty is a positive number (4 for -4), got " + acp);
        // Spell failure is a fraction, so 0.2 means 20 percent. An absent key means 0, and
        // anything outside 0 to 1 is rejected.
        double asf = o.has("arcane_spell_failure") ? o.get("arcane_spell_failure").getAsDouble() : 0;
        if(asf < 0 || asf > 1)
            throw new JsonParseException("arcane_spell_failure is a fraction from 0 to 1, got " + asf);
        // Uses the same "minecraft:" prefixing as arcaneCapacity. The metal flag is false unless
        // present and true.
        return new ArmorClassDef(material.contains(":") ? material : "minecraft:" + material, weight, maxDex,
            acp, asf, o.has("metal") && o.get("metal").getAsBoolean());
    }

    public static RaceDef race(String id, JsonObject o)
    {
        // Each key must be a known ability id. Two keys that resolve to the same Ability leave
        // only the later value in the EnumMap.
        Map<Ability, Integer> mods = new EnumMap<>(Ability.class);
        if(o.has("ability_modifiers"))
            for(Map.Entry<String, JsonElement> e : o.getAsJsonObject("ability_modifiers").entrySet())
                mods.put(ability(e.getKey()), e.getValue().getAsInt());
        // An absent size means "medium"; only small and medium are accepted.
        String size = o.has("size") ? string(o, "size") : "medium";
        if(!size.equals("small") && !size.equals("medium"))
            throw new JsonParseException("size must be 'small' or 'medium', got '" + size + "'");
        double speed = o.has("base_speed_multiplier") ? o.get("base_speed_multiplier").getAsDouble() : 1.0;
        // Writing the test as !(speed > 0) also rejects NaN, since every comparison with NaN is
        // false. The accepted range is greater than 0 and at most 2, with 1.0 as the default.
        if(!(speed > 0) || speed > 2)
            throw new JsonParseException("base_speed_multiplier must be in (0, 2], got " + speed);
        int any = o.has("any_ability_bonus") ? o.get("any_ability_bonus").getAsInt() : 0;
        return new RaceDef(id, size, speed, mods, any, FeatureSpec.parseList(o.get("features")));
    }

    public static ClassDef clazz(String id, JsonObject o)
    {
        // A missing hit_die is read as 0 so it falls into the default branch. Only 6, 8, 10 and 12
        // map to a die.
        HitDie hitDie = switch(o.get("hit_die") == null ? 0 : o.get("hit_die").getAsInt())
        {
            case 6 -> HitDie.D6;
            case 8 -> HitDie.D8;
            case 10 -> HitDie.D10;
            case 12 -> HitDie.D12;
            default -> throw new JsonParseException("hit_die must be 6, 8, 10 or 12, got "
                + (o.get("hit_die") == null ? 0 : o.get("hit_die").getAsInt()));
        };
        Progression.Bab bab = switch(string(o, "bab"))
        {
            case "full" -> Progression.Bab.FULL;
            case "three_quarter" -> Progression.Bab.THREE_QUARTER;
            case "half" -> Progression.Bab.HALF;
            default -> throw new JsonParseException("bab must be full, three_quarter or half, got '"
                + string(o, "bab") + "'");
        };
        Set<String> good = new HashSet<>();
        // The saves object is required, and the loop below demands an entry for each of the three
        // saves.
        if(!o.has("saves") || !o.get("saves").isJsonObject())
            throw new JsonParseException("missing object 'saves'");
        // Each save must be exactly "good" or "poor", and only the good ones are kept. Set.of has
        // no fixed iteration order, so when several saves are bad, which one the error names first
        // is not fixed.
        for(String save : SAVES)
        {
            String quality = o.getAsJsonObject("saves").has(save)
                ? o.getAsJsonObject("saves").get(save).getAsString() : null;
            if(quality == null || !(quality.equals("good") || quality.equals("poor")))
                throw new JsonParseException("saves." + save + " must be 'good' or 'poor'");
            if(quality.equals("good")) good.add(save);
        }
        // The default is 2 skill ranks, and any value must be 0 to 20.
        int ranks = o.has("skill_ranks") ? o.get("skill_ranks").getAsInt() : 2;
        if(ranks < 0 || ranks > 20)
            throw new JsonParseException("skill_ranks must be 0 to 20, got " + ranks);
        List<String> weapons = new ArrayList<>();
        List<String> armor = new ArrayList<>();
        boolean shields = false;
        // Absent proficiencies leave both lists empty and shields false.
        if(o.has("proficiencies"))
        {
            JsonObject p = o.getAsJsonObject("proficiencies");
            if(p.has("weapons")) p.getAsJsonArray("weapons").forEach(e -> weapons.add(e.getAsString()));
            if(p.has("armor")) p.getAsJsonArray("armor").forEach(e -> armor.add(e.getAsString()));
            shields = p.has("shields") && p.get("shields").getAsBoolean();
        }
        Set<String> skills = new HashSet<>();
        if(o.has("class_skills")) o.getAsJsonArray("class_skills").forEach(e -> skills.add(e.getAsString()));
        Map<Integer, List<FeatureSpec>> levels = new HashMap<>();
        if(o.has("levels"))
            for(Map.Entry<String, JsonElement> e : o.getAsJsonObject("levels").entrySet())
            {
                // Level keys go through integer() and must lie from 1 to CharacterRules.LEVEL_CAP.
                // Keys "3" and "03" collapse to the same level, and the later entry wins.
                int level = integer(e.getKey());
                if(level < 1 || level > CharacterRules.LEVEL_CAP) throw new JsonParseException("class levels are 1 to 20, got " + level);
                levels.put(level, FeatureSpec.parseList(e.getValue()));
            }
        // Both parts are optional and stay null when absent. The roles part instead falls back to
        // Roles.NONE.
        ClassDef.QuickBuild quickBuild = o.has("quick_build") ? quickBuild(o.getAsJsonObject("quick_build")) : null;
        ClassDef.Spellcasting spellcasting = o.has("spellcasting") ? spellcasting(o.getAsJsonObject("spellcasting")) : null;
        return new ClassDef(id, hitDie, bab, good, ranks, skills, weapons, armor, shields, levels,
            quickBuild, spellcasting, roles(o));
    }

    /** A class's combat and world roles. */
    private static ClassDef.Roles roles(JsonObject o)
    {
        // Without a "roles" object the shared NONE value is returned. With one, either array may
        // be absent and then stays empty.
        if(!o.has("roles")) return ClassDef.Roles.NONE;
        JsonObject r = o.getAsJsonObject("roles");
        List<String> combat = new ArrayList<>();
        List<String> world = new ArrayList<>();
        if(r.has("combat")) r.getAsJsonArray("combat").forEach(e -> combat.add(e.getAsString()));
        if(r.has("world")) r.getAsJsonArray("world").forEach(e -> world.add(e.getAsString()));
        return new ClassDef.Roles(combat, world);
    }

    /** A class's ready-made build: scores, skills, feats, spells and choices. */
    private static ClassDef.QuickBuild quickBuild(JsonObject o)
    {
        // The scores are indexed by Ability ordinal, so this array of six relies on Ability having
        // no more than six constants.
        int[] scores = new int[6];
        JsonObject s = o.getAsJsonObject("scores");
        // getAsJsonObject yields null for an absent key, which is caught here before any score is
        // read.
        if(s == null) throw new JsonParseException("quick_build needs 'scores'");
        // Every ability needs a score, and the finished array must then pass PointBuy.valid with
        // the default budget.
        for(Ability a : Ability.values())
        {
            if(!s.has(a.id())) throw new JsonParseException("quick_build.scores is missing '" + a.id() + "'");
            scores[a.ordinal()] = s.get(a.id()).getAsInt();
        }
        if(!PointBuy.valid(scores, PointBuy.DEFAULT_BUDGET))
            throw new JsonParseException("quick_build.scores must be a valid 20 point buy");
        List<CharacterSheet.FeatPick> feats = new ArrayList<>();
        if(o.has("feats")) for(JsonElement e : o.getAsJsonArray("feats"))
        {
            String text = e.getAsString();
            // A feat written with '@' is split at the first '@' into name and choice. For example,
            // "weapon_focus@axes" gives ("weapon_focus", "axes"), and "a@b@c" gives ("a", "b@c").
            int at = text.indexOf('@');
            feats.add(at < 0 ? new CharacterSheet.FeatPick(text)
                : new CharacterSheet.FeatPick(text.substring(0, at), text.substring(at + 1)));
        }
        List<Ability> increases = new ArrayList<>();
        if(o.has("ability_increases")) o.getAsJsonArray("ability_increases")
            .forEach(e -> increases.add(ability(e.getAsString())));
        // At least one ability increase is required, and each entry must be a known ability id.
        if(increases.isEmpty())
            throw new JsonParseException("quick_build needs at least one entry in 'ability_increases'");
        CharacterSheet.Faith faith = null;
        if(o.has("faith"))
        {
            JsonObject f = o.getAsJsonObject("faith");
            // The deity defaults to an empty string, and domains to an empty list when absent.
            faith = new CharacterSheet.Faith(f.has("deity") ? string(f, "deity") : "", strings(f, "domains"));
        }
        CharacterSheet.Arcane arcane = null;
        if(o.has("arcane"))
        {
            JsonObject a = o.getAsJsonObject("arcane");
            // A school is required inside "arcane", while the opposition defaults to an empty
            // string.
            arcane = new CharacterSheet.Arcane(string(a, "school"),
                a.has("opposition") ? string(a, "opposition") : "");
        }
        return new ClassDef.QuickBuild(scores, strings(o, "adventuring"), strings(o, "background"), feats,
            increases, strings(o, "spells"), strings(o, "talents"), faith, arcane);
    }

    private static ClassDef.Spellcasting spellcasting(JsonObject o)
    {
        // The style is required and must be exactly prepared or spontaneous.
        String style = string(o, "style");
        if(!style.equals("prepared") && !style.equals("spontaneous"))
            throw new JsonParseException("spellcasting.style must be prepared or spontaneous, got '" + style + "'");
        Map<Integer, int[]> perDay = new HashMap<>();
        // spells_per_day must be an object of level to array. Unlike spells_known, it is required
        // for every style.
        if(!o.has("spells_per_day") || !o.get("spells_per_day").isJsonObject())
            throw new JsonParseException("spellcasting needs 'spells_per_day'");
        for(Map.Entry<String, JsonElement> e : o.getAsJsonObject("spells_per_day").entrySet())
        {
            int level = integer(e.getKey());
            if(level < 1 || level > CharacterRules.LEVEL_CAP)
                throw new JsonParseException("spells_per_day levels are 1 to 20, got " + level);
            // Each value must be an array of non-negative integers. Its length is not fixed, so
            // levels may give arrays of different sizes.
            JsonArray array = e.getValue().getAsJsonArray();
            int[] slots = new int[array.size()];
            for(int i = 0; i < slots.length; i++)
            {
                slots[i] = array.get(i).getAsInt();
                if(slots[i] < 0) throw new JsonParseException("spells per day can't be negative");
            }
            perDay.put(level, slots);
        }
        Map<Integer, int[]> known = new HashMap<>();
        // A non-object spells_known is ignored, which leaves the map empty and so fails the
        // spontaneous check below.
        if(o.has("spells_known") && o.get("spells_known").isJsonObject())
            for(Map.Entry<String, JsonElement> e : o.getAsJsonObject("spells_known").entrySet())
            {
                int level = integer(e.getKey());
                if(level < 1 || level > CharacterRules.LEVEL_CAP)
                    throw new JsonParseException("spells_known levels are 1 to 20, got " + level);
                JsonArray array = e.getValue().getAsJsonArray();
                int[] counts = new int[array.size()];
                for(int i = 0; i < counts.length; i++)
                {
                    counts[i] = array.get(i).getAsInt();
                    if(counts[i] < 0) throw new JsonParseException("spells known can't be negative");
                }
                known.put(level, counts);
            }
        // A spontaneous caster casts from the spells it knows, so it must say how many.
        if(style.equals("spontaneous") && known.isEmpty())
            throw new JsonParseException("a spontaneous caster needs 'spells_known'");
        // The tradition and ability are required. The starting book, free spells and caster level
        // offset default to 0, and knowledge counts as "list" only when that exact word is given.
        return new ClassDef.Spellcasting(string(o, "tradition"), style, ability(string(o, "ability")), perDay,
            o.has("starting_book") ? o.get("starting_book").getAsInt() : 0,
            o.has("free_spells_per_level") ? o.get("free_spells_per_level").getAsInt() : 0,
            o.has("knowledge") && o.get("knowledge").getAsString().equals("list"),
            o.has("caster_level_offset") ? o.get("caster_level_offset").getAsInt() : 0, known);
    }

    public static SpellDef spell(String id, JsonObject o)
    {
        // The spell level for each class that casts it; only a feature-only spell may list none.
        Map<String, Integer> levels = new HashMap<>();
        // A feature-only spell may give an empty levels object, but the object itself is still
        // required.
        boolean featureOnly = o.has("feature_only") && o.get("feature_only").getAsBoolean();
        if(!o.has("levels") || !o.get("levels").isJsonObject()
                || (o.getAsJsonObject("levels").size() == 0 && !featureOnly))
            throw new JsonParseException("a spell needs 'levels', the spell level for each class that casts it");
        for(Map.Entry<String, JsonElement> e : o.getAsJsonObject("levels").entrySet())
        {
            // Each class's spell level must be 0 to 9, with 0 allowed here, unlike domain spells.
            int level = e.getValue().getAsInt();
            if(level < 0 || level > 9) throw new JsonParseException("spell levels are 0 to 9, got " + level);
            levels.put(e.getKey(), level);
        }
        // An absent casting time is "standard"; the six words must match exactly.
        SpellDef.CastingTime time = switch(o.has("casting_time") ? string(o, "casting_time") : "standard")
        {
            case "instant" -> SpellDef.CastingTime.INSTANT;
            case "standard" -> SpellDef.CastingTime.STANDARD;
            case "full_round" -> SpellDef.CastingTime.FULL_ROUND;
            case "ritual" -> SpellDef.CastingTime.RITUAL;
            case "long_ritual" -> SpellDef.CastingTime.LONG_RITUAL;
            case "great_ritual" -> SpellDef.CastingTime.GREAT_RITUAL;
            default -> throw new JsonParseException("casting_time must be instant, standard, full_round,"
                + " ritual, long_ritual or great_ritual, got '" + string(o, "casting_time") + "'");
        };
        // A range is either one of the five named words or a numeric string of blocks. For
        // example, "12.5" passes, "0" throws "range must be positive", and "far" throws from the
        // catch.
        String range = o.has("range") ? string(o, "range") : "close";
        if(!List.of("self", "touch", "close", "medium", "long").contains(range))
        {
            try
            {
                // This JsonParseException is not a NumberFormatException, so the catch below
                // leaves it alone and it reaches the caller as is.
                if(Double.parseDouble(range) <= 0) throw new JsonParseException("range must be positive");
            }
            catch(NumberFormatException e)
            {
                throw new JsonParseException("range must be self, touch, close, medium, long or a number of"
                    + " blocks, got '" + range + "'");
            }
        }
        // An absent components list is empty. Each listed component must be verbal, somatic,
        // material or focus.
        List<String> components = strings(o, "components");
        for(String c : components)
            if(!List.of("verbal", "somatic", "material", "focus").contains(c))
                throw new JsonParseException("unknown component '" + c + "'");
        Optional<SpellDef.Save> save = Optional.empty();
        // The save is optional and stays empty when absent. When present, it needs a type from
        // SAVES and an effect of half or negate.
        if(o.has("save"))
        {
            JsonObject s = o.getAsJsonObject("save");
            String type = string(s, "type");
            String effect = string(s, "effect");
            if(!SAVES.contains(type) || (!effect.equals("half") && !effect.equals("negate")))
                throw new JsonParseException("save needs a type of fort, ref or will and an effect of half or negate");
            save = Optional.of(new SpellDef.Save(type, effect));
        }
        // The effect is required and parsed as a single FeatureSpec rather than a list.
        if(!o.has("effect")) throw new JsonParseException("a spell needs an 'effect'");
        // The school is required, and an absent target means "creature".
        return new SpellDef(id, string(o, "school"), levels, time, range, components,
            o.has("target") ? string(o, "target") : "creature",
            o.has("spell_resistance") && o.get("spell_resistance").getAsBoolean(), save,
            FeatureSpec.parse(o.get("effect")));
    }

    /**
     * An absent key gives an empty, mutable list. Each element is read with getAsString.
     */
    private static List<String> strings(JsonObject o, String key)
    {
        List<String> list = new ArrayList<>();
        if(o.has(key)) o.getAsJsonArray(key).forEach(e -> list.add(e.getAsString()));
        return list;
    }

    public static FeatDef feat(String id, JsonObject o)
    {
        Set<String> categories = new HashSet<>();
        if(o.has("categories")) o.getAsJsonArray("categories").forEach(e -> categories.add(e.getAsString()));
        // A feat must name at least one category, and repeated categories collapse in the set.
        if(categories.isEmpty()) throw new JsonParseException("a feat needs at least one category");
        List<FeatDef.Prerequisite> prerequisites = new ArrayList<>();
        if(o.has("prerequisites"))
            for(JsonElement e : o.getAsJsonArray("prerequisites"))
                prerequisites.add(prerequisite(e.getAsJsonObject()));
        // An absent or JSON-null selection becomes null. Any other value must be one of the four
        // words checked next.
        String selection = o.has("selection") && !o.get("selection").isJsonNull()
            ? o.get("selection").getAsString() : null;
        if(selection != null && !selection.equals("weapon_group") && !selection.equals("skill")
            && !selection.equals("school") && !selection.equals("potion"))
            throw new JsonParseException("selection must be weapon_group, skill, school or potion, got '" + selection + "'");
        return new FeatDef(id, categories, prerequisites, selection,
            o.has("teamwork") && o.get("teamwork").getAsBoolean(), FeatureSpec.parseList(o.get("features")));
    }

    public static TalentDef talent(String id, JsonObject o)
    {
        // The category defaults to "basic" and must be non-blank with no '|'. For example,
        // "basic|advanced" is rejected.
        String category = o.has("category") ? o.get("category").getAsString() : "basic";
        if(category.contains("|") || category.isBlank())
            throw new JsonParseException("a talent has one category, got '" + category + "'");
        // The list is required. The family defaults to an empty string, min_class_level to 1, and
        // requires to an empty list.
        return new TalentDef(id, string(o, "list"), category,
            o.has("family") ? string(o, "family") : "",
            o.has("min_class_level") ? o.get("min_class_level").getAsInt() : 1,
            strings(o, "requires"), FeatureSpec.parseList(o.get("features")));
    }

    public static DeityDef deity(String id, JsonObject o)
    {
        List<String> domains = strings(o, "domains");
        // Exactly four domains are required. Three or five both fail, and duplicates still count
        // toward the four.
        if(domains.size() != 4)
            throw new JsonParseException("a deity has four domains, got " + domains.size());
        List<String> anathema = strings(o, "anathema");
        // Each violation must name one of the deity's anathema.
        Map<String, FeatureSpec> violations = new HashMap<>();
        if(o.has("violations")) for(Map.Entry<String, JsonElement> e : o.getAsJsonObject("violations").entrySet())
        {
            // Each violation key must appear in this deity's anathema list, so anathema must be
            // given for any violation to pass.
            if(!anathema.contains(e.getKey()))
                throw new JsonParseException("a violation for '" + e.getKey()
                    + "', which is not one of the deity's anathema");
            violations.put(e.getKey(), FeatureSpec.parse(e.getValue()));
        }
        // The favored weapon group is required, while the display name defaults to an empty
        // string.
        return new DeityDef(id, strings(o, "portfolio"), domains,
            string(o, "favored_weapon_group"),
            o.has("favored_weapon_display") ? string(o, "favored_weapon_display") : "",
            strings(o, "tenets"), anathema, violations);
    }

    public static DomainDef domain(String id, JsonObject o)
    {
        Map<Integer, String> spells = new HashMap<>();
        if(o.has("spells")) for(Map.Entry<String, JsonElement> e : o.getAsJsonObject("spells").entrySet())
        {
            int level = integer(e.getKey());
            // Domain spell levels are 1 to 9, so a level-0 key is rejected. Keys that parse to the
            // same level keep the later spell.
            if(level < 1 || level > 9) throw new JsonParseException("a domain spell is of level 1 to 9, got " + level);
            spells.put(level, e.getValue().getAsString());
        }
        // A domain's features are optional.
        return new DomainDef(id, spells,
            o.has("features") ? FeatureSpec.parseList(o.get("features")) : List.of());
    }

    public static SchoolDef school(String id, JsonObject o)
    {
        // A school's features and opposition features are optional.
        return new SchoolDef(id, o.has("school") ? o.get("school").getAsString() : "",
            o.has("features") ? FeatureSpec.parseList(o.get("features")) : List.of(),
            o.has("opposition_features") ? FeatureSpec.parseList(o.get("opposition_features")) : List.of());
    }

    /**
     * Maps a namespaced prerequisite type to its record, reading the fields that type needs. Any
     * other type throws with the type named.
     */
    private static FeatDef.Prerequisite prerequisite(JsonObject o)
    {
        String type = string(o, "type");
        return switch(type)
        {
            case "pathcraft:ability" ->
                new FeatDef.Prerequisite.AbilityMin(ability(string(o, "ability")), o.get("min").getAsInt());
            case "pathcraft:bab" -> new FeatDef.Prerequisite.BabMin(o.get("min").getAsInt());
            case "pathcraft:level" -> new FeatDef.Prerequisite.LevelMin(o.get("min").getAsInt());
            case "pathcraft:skill_ranks" ->
                new FeatDef.Prerequisite.SkillRanks(string(o, "skill"), o.get("ranks").getAsInt());
            case "pathcraft:feat" -> new FeatDef.Prerequisite.HasFeat(string(o, "feat"));
            case "pathcraft:armor_proficiency" -> new FeatDef.Prerequisite.ArmorProficiency(string(o, "armor"));
            case "pathcraft:caster_level" -> new FeatDef.Prerequisite.CasterLevelMin(o.get("min").getAsInt());
            case "pathcraft:feature" -> new FeatDef.Prerequisite.HasFeature(string(o, "feature"),
                o.has("key") ? string(o, "key") : "", o.has("value") ? string(o, "value") : "");
            default -> throw new JsonParseException("unknown prerequisite type '" + type + "'");
        };
    }

    private static Ability ability(String id)
    {
        // Turns an unknown ability id into a JsonParseException that names the id.
        return Ability.byId(id).orElseThrow(() -> new JsonParseException("unknown ability '" + id + "'"));
    }

    private static String string(JsonObject o, String key)
    {
        // The value must be a JSON primitive, so objects, arrays and JSON null are rejected as
        // missing. Numbers and booleans pass and are returned as their text.
        if(!o.has(key) || !o.get(key).isJsonPrimitive())
            throw new JsonParseException("missing '" + key + "'");
        return o.get(key).getAsString();
    }

    private static int integer(String s)
    {
        // Parses with Integer.parseInt and turns its NumberFormatException into a
        // JsonParseException that names the text.
        try { return Integer.parseInt(s.toLowerCase(Locale.ROOT)); }
        catch(NumberFormatException e) { throw new JsonParseException("'" + s + "' is not a whole number"); }
    }

    /**
     * The private constructor keeps this holder of static parsers from being instantiated.
     */
    private DefParsers() {}
}
