package co.elberio.PathCraft.spell;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A spell stored on an item, read back off it: the spell id, its caster
 * level, and its charges (-1 when none are recorded).
 */
public record SpellItemData(String spell, int casterLevel, int charges) {

    public static final String TAG = "pathcraft_spell";

    /** The spell an item casts, if it casts one. */
    public static Optional<SpellItemData> of(ItemStack stack) {
        // 10 is the compound tag type.
        if (stack.m_41619_() || !stack.m_41782_() || !stack.m_41783_().m_128425_(TAG, 10)) {
            return Optional.empty();
        }
        CompoundTag tag = stack.m_41783_().m_128469_(TAG);
        String spell = tag.m_128461_("spell");
        // A stamp with an empty spell id is treated as no spell.
        if (spell.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new SpellItemData(spell,
                Math.max(1, tag.m_128451_("cl")),
                tag.m_128441_("charges") ? tag.m_128451_("charges") : -1));
    }

    /** Stamp a spell onto a stack. */
    public static void write(ItemStack stack, String spell, int casterLevel, int charges) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("spell", spell);
        tag.m_128405_("cl", Math.max(1, casterLevel));
        tag.m_128405_("charges", charges);
        // Replaces any earlier stamp on the stack as a whole.
        stack.m_41784_().m_128365_(TAG, tag);
    }

    /**
     * A spell's name: its language entry, keyed by namespace and path, with
     * a readable form of the path as the fallback. Ids without a namespace
     * are taken as PathCraft's own.
     */
    public static Component name(String spellId) {
        // Splits at the first colon only. "fire/bolt" gives the key
        // pathcraft.spell.pathcraft.fire/bolt and the fallback "Fire Bolt".
        String namespace = spellId.contains(":") ? spellId.substring(0, spellId.indexOf(':')) : "pathcraft";
        String path = spellId.contains(":") ? spellId.substring(spellId.indexOf(':') + 1) : spellId;
        StringBuilder readable = new StringBuilder();
        for (String word : path.split("[_/]")) {
            if (!word.isEmpty()) {
                readable.append(readable.length() > 0 ? " " : "")
                        .append(word.substring(0, 1).toUpperCase(Locale.ROOT))
                        .append(word.substring(1));
            }
        }
        return Component.m_264568_("pathcraft.spell." + namespace + "." + path, readable.toString());
    }
}
