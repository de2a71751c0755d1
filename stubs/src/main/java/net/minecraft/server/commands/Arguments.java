// Stand-in for Minecraft 1.20.1: the argument types of the vanilla commands (coordinates, ids, block states,
// items with NBT, chat components, times), the SNBT reader behind them, and the messages' wording.
package net.minecraft.server.commands;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.*;

import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.*;
import net.minecraft.network.chat.*;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

final class Arguments {
    static final SimpleCommandExceptionType INCOMPLETE = fail("argument.pos3d.incomplete", "Incomplete (expected 3 coordinates)");
    static final SimpleCommandExceptionType MIXED = fail("argument.pos.mixed", "Cannot mix world & local coordinates (everything must either use ^ or not)");
    static final SimpleCommandExceptionType BAD_ID = fail("argument.id.invalid", "Invalid ID");
    static final SimpleCommandExceptionType BAD_UNIT = fail("argument.time.invalid_unit", "Invalid unit");
    static final DynamicCommandExceptionType NOT_FOUND = new DynamicCommandExceptionType(id -> msg("argument.resource.not_found", "Can't find element '%s'", id));
    static final DynamicCommandExceptionType BAD_JSON = new DynamicCommandExceptionType(e -> msg("argument.component.invalid", "Invalid chat component: %s", e));
    static final DynamicCommandExceptionType BAD_NBT = new DynamicCommandExceptionType(e -> msg("argument.nbt.invalid", "Invalid NBT: %s", e));
    static final DynamicCommandExceptionType UNKNOWN_PROPERTY = new DynamicCommandExceptionType(p -> msg("argument.block.property.unknown", "Block does not have property '%s'", p));
    static final DynamicCommandExceptionType BAD_PROPERTY = new DynamicCommandExceptionType(p -> msg("argument.block.property.invalid", "Block does not accept %s", p));

    private Arguments() {}

    /** A vanilla message: the key, with the English wording as the fallback when no lang file names it. */
    static MutableComponent msg(String key, String english, Object... args) {
        return new MutableComponent(new TranslatableContents(key, english, args));
    }

    static SimpleCommandExceptionType fail(String key, String english) { return new SimpleCommandExceptionType(msg(key, english)); }

    /** A name for a message; a translation key no lang file knows reads as its last word ("item.minecraft.diamond_sword" -> Diamond Sword). */
    static Component name(Component c) {
        if (!(c.m_214077_() instanceof TranslatableContents t) || t.fallback() != null || TranslatableContents.translation(t.m_237508_()) != null) return c;
        String key = t.m_237508_();
        String plain = TranslatableContents.plainName(key);
        return plain.equals(key) ? Component.m_237113_(key.substring(key.lastIndexOf('.') + 1)) : Component.m_237113_(plain);
    }

    static Component name(Entity e) { return name(e.m_5446_()); }

    // ---- coordinates ----
    /** Three numbers, each absolute, ~relative or ^local (all or none local); whole: written without a dot. */
    record Coordinates(double[] v, boolean[] relative, boolean[] whole, boolean local) {
        /** Where they point from the source; centered: whole absolute x and z get +0.5, as for entities. */
        Vec3 resolve(CommandSourceStack source, boolean centered) {
            Vec3 at = source.m_81371_();
            if (local) {
                Entity e = source.m_81373_();
                double yr = Math.toRadians((e == null ? 0 : e.m_146908_()) + 90.0F), xr = Math.toRadians(-(e == null ? 0 : e.m_146909_()));
                Vec3 forward = new Vec3(Math.cos(yr) * Math.cos(xr), Math.sin(xr), Math.sin(yr) * Math.cos(xr));
                Vec3 up = new Vec3(Math.cos(yr) * Math.cos(xr + Math.PI / 2), Math.sin(xr + Math.PI / 2), Math.sin(yr) * Math.cos(xr + Math.PI / 2));
                Vec3 left = forward.m_82537_(up).m_82490_(-1.0);
                return at.m_82549_(forward.m_82490_(v[2])).m_82549_(up.m_82490_(v[1])).m_82549_(left.m_82490_(v[0]));
            }
            double[] base = {at.f_82479_, at.f_82480_, at.f_82481_}, out = new double[3];
            for (int i = 0; i < 3; i++)
                out[i] = relative[i] ? base[i] + v[i] : v[i] + (centered && i != 1 && whole[i] ? 0.5 : 0.0);
            return new Vec3(out[0], out[1], out[2]);
        }

        BlockPos block(CommandSourceStack source) { return BlockPos.m_274446_(resolve(source, false)); }
    }

    static ArgumentType<Coordinates> coordinates() {
        return reader -> {
            int start = reader.getCursor(), locals = 0;
            double[] v = new double[3];
            boolean[] rel = new boolean[3], whole = new boolean[3];
            for (int i = 0; i < 3; i++) {
                if (i > 0 && reader.canRead() && reader.peek() == ' ') reader.skip();
                else if (i > 0 || !reader.canRead()) { reader.setCursor(start); throw INCOMPLETE.createWithContext(reader); }
                char c = reader.canRead() ? reader.peek() : ' ';
                if (c == '~' || c == '^') reader.skip();
                locals += c == '^' ? 1 : 0;
                rel[i] = c == '~';
                int at = reader.getCursor();
                while (reader.canRead() && StringReader.isAllowedNumber(reader.peek())) reader.skip();
                String n = reader.getString().substring(at, reader.getCursor());
                whole[i] = !n.contains(".");
                try { v[i] = n.isEmpty() && (c == '~' || c == '^') ? 0 : Double.parseDouble(n); }
                catch (NumberFormatException e) { reader.setCursor(start); throw INCOMPLETE.createWithContext(reader); }
            }
            if (locals % 3 != 0) { reader.setCursor(start); throw MIXED.createWithContext(reader); }
            return new Coordinates(v, rel, whole, locals == 3);
        };
    }

    // ---- ids and registry entries ----
    static ArgumentType<ResourceLocation> id() { return Arguments::readId; }

    static ResourceLocation readId(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && ("_-.:/".indexOf(reader.peek()) >= 0 || Character.isLetterOrDigit(reader.peek()))) reader.skip();
        ResourceLocation id = ResourceLocation.m_135820_(reader.getString().substring(start, reader.getCursor()));
        if (id == null || reader.getCursor() == start) { reader.setCursor(start); throw BAD_ID.createWithContext(reader); }
        return id;
    }

    /** The registry's entry for the id, or the not-found error (registries answer a default for unknown ids). */
    static <T> T lookup(IForgeRegistry<T> registry, ResourceLocation id) throws CommandSyntaxException {
        if (!registry.containsKey(id)) throw NOT_FOUND.create(id);
        return registry.getValue(id);
    }

    // ---- blocks ----
    /** A block state (id[property=value,...]) and its block entity NBT, if given. */
    record BlockInput(BlockState state, CompoundTag nbt) {}

    static ArgumentType<BlockInput> block() {
        return reader -> {
            Block block = lookup(ForgeRegistries.BLOCKS, readId(reader));
            BlockState state = block.m_49966_();
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                while (reader.canRead() && reader.peek() != ']') {
                    String key = reader.readString();
                    reader.expect('=');
                    String value = reader.readString();
                    Property<?> property = null;
                    for (Property<?> p : state.m_61147_()) if (p.m_61708_().equals(key)) property = p;
                    if (property == null) throw UNKNOWN_PROPERTY.createWithContext(reader, key);
                    state = with(state, property, value);
                    if (state == null) throw BAD_PROPERTY.createWithContext(reader, key + "=" + value);
                    // A property given twice keeps its later value here, and a value needs no
                    // comma or ']' after it, unlike vanilla, which rejects both a duplicate
                    // property and a missing separator.
                    if (reader.canRead() && reader.peek() == ',') reader.skip();
                }
                reader.expect(']');
            }
            return new BlockInput(state, reader.canRead() && reader.peek() == '{' ? compound(reader) : null);
        };
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.m_6215_(value).map(v -> state.m_61124_(property, v)).orElse(null);
    }

    /** A block or #tag to match existing blocks (fill ... replace <filter>). */
    static ArgumentType<Predicate<BlockState>> blockPredicate() {
        // Only a bare id or #tag is read here, with no [properties] or {nbt} part, and a tag id is
        // never checked against the loaded tags, unlike vanilla, which accepts both parts and
        // rejects an unknown tag.
        return reader -> {
            boolean tag = reader.canRead() && reader.peek() == '#';
            if (tag) reader.skip();
            ResourceLocation id = readId(reader);
            if (tag) {
                net.minecraft.tags.TagKey<Block> key = net.minecraft.tags.TagKey.m_203882_(net.minecraft.core.registries.Registries.f_256747_, id);
                return s -> s.m_204336_(key);
            }
            Block block = lookup(ForgeRegistries.BLOCKS, id);
            return s -> s.m_60713_(block);
        };
    }

    // ---- items ----
    record ItemInput(Item item, CompoundTag nbt) {
        ItemStack create(int count) {
            ItemStack stack = new ItemStack(item, count);
            if (nbt != null) stack.m_41751_(nbt.m_6426_());
            return stack;
        }
    }

    static ArgumentType<ItemInput> item() {
        return reader -> new ItemInput(lookup(ForgeRegistries.ITEMS, readId(reader)),
                reader.canRead() && reader.peek() == '{' ? compound(reader) : null);
    }

    // ---- text ----
    /** The rest of the line as a JSON text component: an object, a string, or an array (the first, then the rest after it). */
    static ArgumentType<Component> component() {
        return reader -> {
            // The whole rest of the line must be one JSON value here, unlike vanilla, which reads
            // only the value and leaves any text after it to the next argument.
            String text = reader.getRemaining();
            try {
                Component c = fromJson(JsonParser.parseString(text));
                reader.setCursor(reader.getTotalLength());
                return c;
            } catch (RuntimeException e) {
                throw BAD_JSON.createWithContext(reader, e.getMessage());
            }
        };
    }

    private static MutableComponent fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.m_237113_(json.getAsString());
        if (!json.isJsonArray()) return ComponentJson.fromJson(json.toString());
        MutableComponent first = null;
        for (JsonElement e : json.getAsJsonArray()) if (first == null) first = fromJson(e); else first.m_7220_(fromJson(e));
        if (first == null) throw new IllegalArgumentException("empty array");
        return first;
    }

    // ---- times ----
    /** A time: a number with the unit d (24000 ticks), s (20 ticks) or t; a bare number is in the given unit. */
    static ArgumentType<Integer> time(int bareUnit) {
        return reader -> {
            int at = reader.getCursor();
            while (reader.canRead() && StringReader.isAllowedNumber(reader.peek())) reader.skip();
            float n;
            try { n = Float.parseFloat(reader.getString().substring(at, reader.getCursor())); }
            catch (NumberFormatException e) { reader.setCursor(at); throw INCOMPLETE_TIME.createWithContext(reader); }
            int unit = bareUnit;
            if (reader.canRead() && reader.peek() != ' ') {
                int u = "tsd".indexOf(reader.read());
                if (u < 0) throw BAD_UNIT.createWithContext(reader);
                unit = new int[] {1, 20, 24000}[u];
            }
            int ticks = Math.round(n * unit);
            if (ticks < 0) { reader.setCursor(at); throw fail("argument.time.tick_count_too_low", "The tick count must not be less than 0").createWithContext(reader); }
            return ticks;
        };
    }

    private static final SimpleCommandExceptionType INCOMPLETE_TIME = fail("parsing.float.expected", "Expected float");

    // ---- SNBT ----
    static CompoundTag compound(StringReader reader) throws CommandSyntaxException {
        if (!(value(reader) instanceof CompoundTag tag)) throw BAD_NBT.createWithContext(reader, "expected a compound");
        return tag;
    }

    private static Tag value(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        char c = reader.canRead() ? reader.peek() : ' ';
        if (c == '{' || c == '[') {
            reader.skip();
            char end = c == '{' ? '}' : ']';
            String kind = c == '[' && reader.canRead(2) && reader.getString().charAt(reader.getCursor() + 1) == ';' ? reader.read() + "" : "";
            if (!kind.isEmpty()) reader.skip();
            CompoundTag tag = new CompoundTag();
            ListTag list = new ListTag();
            for (reader.skipWhitespace(); reader.canRead() && reader.peek() != end; reader.skipWhitespace()) {
                if (end == '}') {
                    // An empty unquoted key is taken here as the key "", unlike vanilla, which
                    // throws its expected-key error.
                    String key = StringReader.isQuotedStringStart(reader.peek()) ? reader.readQuotedString() : token(reader);
                    reader.skipWhitespace();
                    reader.expect(':');
                    tag.m_128365_(key, value(reader));
                } else try { list.add(value(reader)); }
                catch (UnsupportedOperationException e) { throw BAD_NBT.createWithContext(reader, e.getMessage()); }
                reader.skipWhitespace();
                if (!reader.canRead() || reader.peek() != ',') break;
                reader.skip();
            }
            reader.expect(end);
            if (end == '}') return tag;
            if (!kind.equals("I") && !kind.equals("L")) return list;
            long[] v = list.stream().mapToLong(t -> ((NumericTag) t).value().longValue()).toArray();
            return kind.equals("L") ? new LongArrayTag(v) : new IntArrayTag(java.util.Arrays.stream(v).mapToInt(l -> (int) l).toArray());
        }
        if (StringReader.isQuotedStringStart(c)) return StringTag.m_129297_(reader.readQuotedString());
        String t = token(reader);
        if (t.isEmpty()) throw BAD_NBT.createWithContext(reader, "expected a value");
        return typed(t);
    }

    private static String token(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && ("_-.+".indexOf(reader.peek()) >= 0 || Character.isLetterOrDigit(reader.peek()))) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    /** An unquoted value: a number with its type suffix (b, s, L, f, d), true/false as bytes, otherwise a string. */
    private static Tag typed(String t) {
        CompoundTag box = new CompoundTag();
        String n = t.toLowerCase(Locale.ROOT), body = n.isEmpty() ? n : n.substring(0, n.length() - 1);
        char suffix = n.charAt(n.length() - 1);
        // A number with the f suffix is stored as a double tag here, unlike vanilla, which makes
        // it a float tag.
        try {
            if (n.matches("[-+]?(0|[1-9][0-9]*)[bsl]")) {
                if (suffix == 'b') box.m_128344_("v", Byte.parseByte(body));
                else if (suffix == 's') box.m_128376_("v", Short.parseShort(body));
                else box.m_128356_("v", Long.parseLong(body));
            } else if (n.matches("[-+]?(0|[1-9][0-9]*)")) box.m_128405_("v", Integer.parseInt(n));
            else if (n.matches("[-+]?([0-9]+[.]?|[0-9]*[.][0-9]+)(e[-+]?[0-9]+)?[df]")) box.m_128347_("v", Double.parseDouble(body));
            else if (n.matches("[-+]?([0-9]+[.]|[0-9]*[.][0-9]+)(e[-+]?[0-9]+)?")) box.m_128347_("v", Double.parseDouble(n));
            else if (n.equals("true") || n.equals("false")) box.m_128379_("v", n.equals("true"));
            else return StringTag.m_129297_(t);
        } catch (NumberFormatException e) { return StringTag.m_129297_(t); } // out of range: text, as vanilla reads it
        return box.m_128423_("v");
    }
}
