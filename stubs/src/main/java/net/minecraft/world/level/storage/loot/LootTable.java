// Stand-in for Minecraft 1.20.1 (with Forge): LootTable, pools of weighted entries, read from loot table JSON in its
// plain form (item / empty / loot_table entries, set_count, constant / uniform / binomial numbers, weight, quality,
// conditions, set_count and enchant_with_levels); the global loot modifiers apply to what it rolls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.registries.ForgeRegistries;

public class LootTable {

    private final ResourceLocation id;
    private final List<Pool> pools;

    LootTable(ResourceLocation id, List<Pool> pools) {
        this.id = id;
        this.pools = pools;
    }

    /** Rolls every pool into the consumer (no loot modifiers). */
    public void m_79131_(LootContext context, Consumer<ItemStack> out) {
        context.setQueriedLootTableId(id);
        // Keeps no record of the tables being rolled, unlike Minecraft, which stops with a warning
        // when a table comes round to itself again.
        for (Pool pool : pools) pool.roll(context, out);
    }

    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        return getRandomItems(new LootContext(params, params.m_287182_().m_213780_()));
    }

    /** Rolls the table, then lets the global loot modifiers change the result. */
    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        m_79131_(context, loot::add);
        return LootModifierManager.modifyLoot(id, loot, context);
    }

    /** Rolls with the seed and spreads the result over the container's empty slots. */
    public void m_287188_(Container container, LootParams params, long seed) {
        // Seeds from the argument even when it is 0, where Minecraft then rolls with the level's
        // random instead.
        RandomSource random = RandomSource.m_216335_(seed);
        List<ItemStack> loot = getRandomItems(new LootContext(params, random));
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) if (container.m_8020_(i).m_41619_()) empty.add(i);
        // Shuffles with its own java.util.Random and never splits stacks over extra slots or warns
        // on overflow, unlike Minecraft.
        Collections.shuffle(empty, new java.util.Random(seed));
        for (ItemStack stack : loot) {
            if (empty.isEmpty()) break;
            container.m_6836_(empty.remove(empty.size() - 1), stack);
        }
    }

    public static LootTable fromJson(ResourceLocation id, JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        // Reads pools only; Minecraft also applies the table's own functions to each stack.
        if (json.has("pools")) for (JsonElement p : json.getAsJsonArray("pools")) pools.add(new Pool(p.getAsJsonObject()));
        return new LootTable(id, pools);
    }

    private static List<LootItemCondition> conditions(JsonObject json) {
        List<LootItemCondition> out = new ArrayList<>();
        if (json.has("conditions")) for (JsonElement c : json.getAsJsonArray("conditions")) out.add(LootItemCondition.fromJson(c.getAsJsonObject()));
        return out;
    }

    private static boolean pass(List<LootItemCondition> conditions, LootContext context) {
        for (LootItemCondition c : conditions) if (!c.test(context)) return false;
        return true;
    }

    /** A number: a constant, or {"type": uniform (min, max) | binomial (n, p) | constant (value)}. */
    private static float number(JsonElement json, RandomSource random) {
        if (json.isJsonPrimitive()) return json.getAsFloat();
        JsonObject o = json.getAsJsonObject();
        String type = o.has("type") ? o.get("type").getAsString() : "minecraft:uniform";
        switch (type) {
            case "minecraft:constant":
                return o.get("value").getAsFloat();
            case "minecraft:binomial": {
                int n = (int) number(o.get("n"), random);
                float p = number(o.get("p"), random);
                int hits = 0;
                for (int i = 0; i < n; i++) if (random.m_188501_() < p) hits++;
                return hits;
            }
            default: {
                float min = number(o.get("min"), random);
                float max = number(o.get("max"), random);
                return min >= max ? min : min + random.m_188501_() * (max - min);
            }
        }
    }

    private static int intNumber(JsonElement json, RandomSource random) {
        if (json.isJsonObject() && (!json.getAsJsonObject().has("type") || json.getAsJsonObject().get("type").getAsString().equals("minecraft:uniform"))) {
            int min = Math.round(number(json.getAsJsonObject().get("min"), random));
            int max = Math.round(number(json.getAsJsonObject().get("max"), random));
            return min >= max ? min : min + random.m_188503_(max - min + 1);
        }
        return Math.round(number(json, random));
    }

    private static final class Pool {
        private final JsonElement rolls;
        private final JsonElement bonusRolls;
        private final List<Entry> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions;

        Pool(JsonObject json) {
            this.rolls = json.get("rolls");
            this.bonusRolls = json.get("bonus_rolls");
            for (JsonElement e : json.getAsJsonArray("entries")) entries.add(new Entry(e.getAsJsonObject()));
            // Pool-level functions are not read; Minecraft applies them to each stack the pool
            // makes.
            this.conditions = conditions(json);
        }

        void roll(LootContext context, Consumer<ItemStack> out) {
            if (!pass(conditions, context)) return;
            RandomSource random = context.m_230907_();
            int n = intNumber(rolls, random)
                    + (bonusRolls == null ? 0 : (int) Math.floor(number(bonusRolls, random) * context.m_78945_()));
            for (int i = 0; i < n; i++) {
                List<Entry> open = new ArrayList<>();
                int total = 0;
                for (Entry e : entries) {
                    if (!pass(e.conditions, context)) continue;
                    int w = e.weight(context.m_78945_());
                    if (w > 0) {
                        open.add(e);
                        total += w;
                    }
                }
                if (total == 0) continue;
                // Draws from the random even when only one entry is open, where Minecraft takes a
                // lone entry without a draw, so seeded rolls can differ.
                int pick = random.m_188503_(total);
                for (Entry e : open) {
                    pick -= e.weight(context.m_78945_());
                    if (pick < 0) {
                        e.create(context, out);
                        break;
                    }
                }
            }
        }
    }

    private static final class Entry {
        private final String type;
        private final ResourceLocation name;
        private final int weight;
        private final int quality;
        private final JsonElement count;
        private final JsonObject enchant;
        private final List<LootItemCondition> conditions;

        Entry(JsonObject json) {
            this.type = json.get("type").getAsString();
            this.name = json.has("name") ? new ResourceLocation(json.get("name").getAsString()) : null;
            this.weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
            this.quality = json.has("quality") ? json.get("quality").getAsInt() : 0;
            this.conditions = conditions(json);
            JsonElement setCount = null;
            JsonObject enchantWith = null;
            if (json.has("functions")) {
                for (JsonElement f : json.getAsJsonArray("functions")) {
                    JsonObject fo = f.getAsJsonObject();
                    String function = fo.get("function").getAsString();
                    // A function's own conditions are not read, so it always applies; Minecraft
                    // applies it only when they pass.
                    if (function.equals("minecraft:set_count")) setCount = fo.get("count");
                    else if (function.equals("minecraft:enchant_with_levels")) enchantWith = fo;
                    else throw new IllegalArgumentException("Unknown loot function " + function);
                }
            }
            this.count = setCount;
            this.enchant = enchantWith;
        }

        /** enchant_with_levels: the enchantments a table of that level would give; a book becomes an enchanted book. */
        private ItemStack enchanted(ItemStack stack, RandomSource random) {
            boolean treasure = enchant.has("treasure") && enchant.get("treasure").getAsBoolean();
            List<EnchantmentInstance> picked = EnchantmentHelper.m_220297_(random, stack, intNumber(enchant.get("levels"), random), treasure);
            // Keeps the stack's count, where Minecraft's enchantItem makes a single enchanted
            // book.
            if (stack.m_150930_(Items.f_42517_)) stack = new ItemStack(Items.f_42690_, stack.m_41613_());
            for (EnchantmentInstance e : picked) {
                if (stack.m_150930_(Items.f_42690_)) EnchantedBookItem.m_41153_(stack, e);
                else stack.m_41663_(e.f_44947_, e.f_44948_);
            }
            return stack;
        }

        int weight(float luck) {
            return Math.max((int) Math.floor(weight + quality * luck), 0);
        }

        void create(LootContext context, Consumer<ItemStack> out) {
            switch (type) {
                case "minecraft:item" -> {
                    Item item = ForgeRegistries.ITEMS.getValue(name);
                    int n = count == null ? 1 : intNumber(count, context.m_230907_());
                    while (n > 0) {
                        ItemStack stack = new ItemStack(item, Math.min(n, item.m_41459_()));
                        if (stack.m_41619_()) break;
                        n -= stack.m_41613_();
                        // Each split stack is enchanted on its own roll, where Minecraft enchants
                        // once before splitting so all pieces match.
                        out.accept(enchant == null ? stack : enchanted(stack, context.m_230907_()));
                    }
                }
                case "minecraft:loot_table" -> LootDataManager.active.m_278676_(name).m_79131_(context, out);
                case "minecraft:empty" -> { }
                default -> throw new IllegalArgumentException("Unknown loot entry type " + type);
            }
        }
    }
}
