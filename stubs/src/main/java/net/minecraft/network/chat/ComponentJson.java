// Stand-in for Minecraft 1.20.1: the JSON form of chat components (Component.Serializer's job),
// used to send a component over the network.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class ComponentJson {
    private ComponentJson() {}

    public static String toJson(Component c) { return tree(c).toString(); }

    public static MutableComponent fromJson(String json) { return fromTree(JsonParser.parseString(json)); }

    private static JsonElement tree(Component c) {
        JsonObject o = new JsonObject();
        if (c.m_214077_() instanceof TranslatableContents t) {
            o.addProperty("translate", t.m_237508_());
            if (t.fallback() != null) o.addProperty("fallback", t.fallback());
            if (t.m_237523_().length > 0) {
                JsonArray with = new JsonArray();
                for (Object a : t.m_237523_())
                    with.add(a instanceof Component ac ? tree(ac) : new JsonPrimitive(String.valueOf(a)));
                o.add("with", with);
            }
        } else {
            o.addProperty("text", c.m_214077_().resolve());
        }
        c.m_7383_().writeJson(o);
        if (!c.m_7360_().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component s : c.m_7360_()) extra.add(tree(s));
            o.add("extra", extra);
        }
        return o;
    }

    /**
     * A JSON array fails on getAsJsonObject here, where Minecraft reads its first element and
     * appends the rest as siblings. An object with neither text nor translate gives empty literal
     * text instead of Minecraft's JsonParseException.
     */
    private static MutableComponent fromTree(JsonElement e) {
        if (e.isJsonPrimitive()) return Component.m_237113_(e.getAsString());
        JsonObject o = e.getAsJsonObject();
        MutableComponent c;
        if (o.has("translate")) {
            JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++)
                args[i] = with.get(i).isJsonPrimitive() ? with.get(i).getAsString() : fromTree(with.get(i));
            c = new MutableComponent(new TranslatableContents(o.get("translate").getAsString(),
                    o.has("fallback") ? o.get("fallback").getAsString() : null, args));
        } else {
            c = new MutableComponent(new LiteralContents(o.has("text") ? o.get("text").getAsString() : ""));
        }
        c.m_6270_(Style.readJson(o));
        if (o.has("extra")) for (JsonElement s : o.getAsJsonArray("extra")) c.m_7220_(fromTree(s));
        return c;
    }
}
