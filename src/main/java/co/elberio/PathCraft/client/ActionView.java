package co.elberio.PathCraft.client;

import co.elberio.PathCraft.action.ActionIds;
import co.elberio.PathCraft.character.ToggleService;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.model.SpellRef;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Presentation for an action id: name, description, and icon. Solid-colour
 *  glyphs with initials are the fallback for ids without a texture. */
final class ActionView {

    private ActionView() {}

    /** The action's name as shown on its slot. */
    static Component name(String id) {
        var kind = ActionIds.kindOf(id);
        // An id of no known kind is shown as the raw id, so the slot still has a label.
        if (kind.isEmpty()) return Component.m_237113_(id);
        String arg = ActionIds.arg(id);
        return switch (kind.get()) {
            case SPELL -> Component.m_237113_(Names.ref(arg));
            case POWER -> Component.m_237113_(Names.spell(arg));
            // The shape arg "return" is a fixed action, not a spell id, so it gets its own label
            // instead of a spell name.
            case SHAPE -> arg.equals("return")
                    ? Component.m_237115_("pathcraft.action.shape_return")
                    : Component.m_237113_(Names.spell(arg));
            case TOGGLE -> ToggleService.name(arg);
            case ORDER -> Component.m_237110_("pathcraft.action.order",
                    Component.m_237115_("pathcraft.companion.order." + arg));
            case ITEM -> Component.m_237115_("pathcraft.action.item." + arg);
            default -> Component.m_237115_("pathcraft.action." + kind.get().prefix);
        };
    }

    /** The tooltip lines: spell info for spells, otherwise the name and its
     *  description. A toggle without its own description falls back to the
     *  generic toggle description. */
    static List<Component> detail(String id) {
        var kind = ActionIds.kindOf(id);
        if (kind.isEmpty()) return List.of();
        String arg = ActionIds.arg(id);
        return switch (kind.get()) {
            case SPELL -> Info.spell(SpellRef.parse(arg).spellId());
            case POWER -> Info.spell(arg);
            case SHAPE -> arg.equals("return")
                    ? List.of(name(id), Component.m_237115_(
                          "pathcraft.action.shape_return.desc"))
                    : Info.spell(arg);
            case TOGGLE -> List.of(name(id), Component.m_264568_(
                    "pathcraft.toggle.desc." + arg,
                    Component.m_237115_("pathcraft.action.toggle.desc").getString()));
            default -> List.of(name(id), Component.m_237115_(
                    descriptionKey(kind.get(), arg)));
        };
    }

    /** The description translation key. */
    private static String descriptionKey(ActionIds.Kind kind, String arg) {
        return switch (kind) {
            case ORDER -> "pathcraft.companion.order." + arg + ".desc";
            case ITEM -> "pathcraft.action.item." + arg + ".desc";
            default -> "pathcraft.action." + kind.prefix + ".desc";
        };
    }

    /** The candidate textures for this id, most specific first; the first
     *  texture that exists wins. */
    static List<ResourceLocation> icons(String id) {
        List<ResourceLocation> out = new ArrayList<>();
        var kind = ActionIds.kindOf(id);
        if (kind.isEmpty()) return out;
        String arg = ActionIds.arg(id);
        switch (kind.get()) {
            case SPELL, POWER, SHAPE -> {
                // Only SPELL args are parsed to get the spell id; POWER and SHAPE args are used as
                // spell ids as they are.
                String spell = kind.get() == ActionIds.Kind.SPELL
                        ? SpellRef.parse(arg).spellId() : arg;
                // The break leaves the switch, so "return" has exactly one candidate and no spell
                // or school texture.
                if (arg.equals("return")) {
                    out.add(texture("shape_return"));
                    break;
                }
                // The spell's own texture, then its school's.
                out.add(texture("spell/" + path(spell)));
                // The school texture is only a candidate when the data knows the spell; otherwise
                // the list holds one entry.
                PathCraftData.characters().spell(spell)
                        .map(SpellDef::school)
                        .ifPresent(school -> out.add(texture("school/" + path(school))));
            }
            case TOGGLE -> out.add(texture("toggle/" + arg));
            case ORDER -> out.add(texture("order/" + arg));
            case ITEM -> out.add(texture("item/" + arg));
            default -> out.add(texture(kind.get().prefix));
        }
        return out;
    }

    private static String path(String id) {
        // Drops the namespace: "pathcraft:fire_bolt" gives "fire_bolt". An id without a colon
        // comes back unchanged.
        int colon = id.indexOf(':');
        return colon < 0 ? id : id.substring(colon + 1);
    }

    private static ResourceLocation texture(String name) {
        return new ResourceLocation("pathcraft", "textures/gui/action/" + name + ".png");
    }

    /** Draws the id's icon in a 16x16 square at (x, y). Falls back to a solid
     *  glyph + initials when no texture exists for this id. */
    static void drawIcon(GuiGraphics g, Font font, String id, int x, int y) {
        for (ResourceLocation icon : icons(id)) {
            if (LineList.hasTexture(icon)) {
                g.m_280163_(icon, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
                return;
            }
        }
        // The glyph colour comes from the kind's group. An id of unknown kind gets grey.
        int colour = ActionIds.kindOf(id).map(kind -> switch (kind.group) {
            case SPELLS -> 0xFF5A3C8C;
            case ABILITIES -> 0xFF8C3C3C;
            case TOGGLES -> 0xFF3C7A46;
            case COMPANIONS -> 0xFF7A5A32;
            case ITEMS -> 0xFF8C7A2E;
        }).orElse(0xFF444444);
        g.m_280509_(x, y, x + 16, y + 16, colour);
        // A one-pixel translucent white line along the top edge.
        g.m_280509_(x, y, x + 16, y + 1, 0x40FFFFFF);
        String ini = initials(name(id).getString());
        // Centred on x + 8 by half the text width.
        g.m_280056_(font, ini, x + 8 - font.m_92895_(ini) / 2, y + 4, 0xFFFFFFFF, true);
    }

    /** One or two letters to stand in for a name: first letter of the first
     *  two words starting with a letter ("Wizard: Fire Bolt" -> "WF"). */
    static String initials(String name) {
        StringBuilder out = new StringBuilder();
        // '(' becomes a space so a word like "(Fire" still counts. A leading separator yields an
        // empty first word, which is skipped.
        for (String word : name.replace('(', ' ').split("[\\s:]+")) {
            if (word.isEmpty() || !Character.isLetter(word.charAt(0))) continue;
            // Checked before appending, so there are never more than two letters.
            if (out.length() >= 2) break;
            out.append(Character.toUpperCase(word.charAt(0)));
        }
        // "?" when no word starts with a letter, e.g. an empty name.
        return out.length() == 0 ? "?" : out.toString();
    }
}
