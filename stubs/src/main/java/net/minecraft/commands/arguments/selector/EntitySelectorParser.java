// Stand-in for Minecraft 1.20.1: EntitySelectorParser, reads a selector (@s, @p, @a, @e, @r with
// [limit=, distance=, name=]) or a player name or UUID.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class EntitySelectorParser {
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID =
            new SimpleCommandExceptionType(Component.m_237115_("argument.entity.invalid"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE =
            new DynamicCommandExceptionType(t -> Component.m_237110_("argument.entity.selector.unknown", t));
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE =
            new SimpleCommandExceptionType(Component.m_237115_("argument.entity.selector.missing"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION =
            new DynamicCommandExceptionType(o -> Component.m_237110_("argument.entity.options.unknown", o));
    public static final DynamicCommandExceptionType ERROR_INVALID_OPTION_VALUE =
            new DynamicCommandExceptionType(o -> Component.m_237110_("argument.entity.options.valueless", o));

    private final StringReader reader;

    public EntitySelectorParser(StringReader reader) { this.reader = reader; }

    public EntitySelector parse() throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
            int start = reader.getCursor();
            char kind = reader.read();
            if ("spaer".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + kind);
            }
            EntitySelector selector = new EntitySelector(kind, null, null);
            if (reader.canRead() && reader.peek() == '[') options(selector);
            return selector;
        }
        int start = reader.getCursor();
        String text = reader.readString();
        try {
            return new EntitySelector((char) 0, null, UUID.fromString(text));
        } catch (IllegalArgumentException e) {
            if (text.isEmpty() || text.length() > 16) {
                reader.setCursor(start);
                throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
            }
            return new EntitySelector((char) 0, text, null);
        }
    }

    private void options(EntitySelector selector) throws CommandSyntaxException {
        reader.skip();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int start = reader.getCursor();
            String key = reader.readString();
            reader.skipWhitespace();
            reader.expect('=');
            reader.skipWhitespace();
            // Only these five options are read here. Minecraft's parser also takes others, such as
            // x, y, z, tag, team, scores and gamemode, and it rejects an option that is repeated
            // or does not apply to the selector kind. This stub lets a later value overwrite an
            // earlier one.
            switch (key) {
                // A limit of 0 or below is accepted here; Minecraft rejects it.
                case "limit" -> selector.limit = reader.readInt();
                case "name" -> {
                    selector.negateName = reader.canRead() && reader.peek() == '!';
                    if (selector.negateName) reader.skip();
                    selector.name = reader.readString();
                }
                case "type" -> { // type=[!][#]id: the entity type or a type tag
                    selector.negateType = reader.canRead() && reader.peek() == '!';
                    if (selector.negateType) reader.skip();
                    int at = reader.getCursor();
                    while (reader.canRead() && ("#:/._-".indexOf(reader.peek()) >= 0 || Character.isLetterOrDigit(reader.peek()))) reader.skip();
                    selector.type = reader.getString().substring(at, reader.getCursor());
                }
                // Any word is kept here, while Minecraft accepts only nearest, furthest, random
                // and arbitrary; in EntitySelector an unknown word leaves the order as collected.
                case "sort" -> selector.sort = reader.readUnquotedString();
                case "distance" -> {
                    int at = reader.getCursor();
                    StringBuilder value = new StringBuilder();
                    while (reader.canRead() && (StringReader.isAllowedNumber(reader.peek()))) value.append(reader.read());
                    String v = value.toString();
                    try {
                        int dots = v.indexOf("..");
                        // Negative distances and a minimum above the maximum are kept here;
                        // Minecraft's parser rejects both.
                        if (dots < 0) selector.minDistance = selector.maxDistance = Double.parseDouble(v);
                        else {
                            if (dots > 0) selector.minDistance = Double.parseDouble(v.substring(0, dots));
                            if (dots + 2 < v.length()) selector.maxDistance = Double.parseDouble(v.substring(dots + 2));
                        }
                    } catch (NumberFormatException e) {
                        reader.setCursor(at);
                        throw ERROR_INVALID_OPTION_VALUE.createWithContext(reader, key);
                    }
                }
                default -> {
                    reader.setCursor(start);
                    throw ERROR_UNKNOWN_OPTION.createWithContext(reader, key);
                }
            }
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
            }
        }
        reader.expect(']');
    }
}
