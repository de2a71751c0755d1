package co.elberio.PathCraft.astral;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Finds Portable Hole stacks in whatever NBT an inventory serialises to. */
public final class HoleIds {

    public static final String ITEM = "pathcraft:portable_hole";

    /**
     * Every {@code HoleId} carried anywhere in {@code tag}, however deeply nested.
     *
     * <p>The walk covers the whole tree, so it does not depend on how an inventory lays out its
     * items. A hole is recognised by shape alone: a stack with the hole's item id whose tag
     * carries a {@code HoleId}.</p>
     */
    public static Set<String> in(Tag tag) {
        Set<String> ids = new LinkedHashSet<>();
        walk(tag, ids);
        return ids;
    }

    private static void walk(Tag tag, Set<String> ids) {
        if (tag instanceof CompoundTag compound) {
            // A stack counts only if its "id" matches and "tag" is a compound (type 10).
            if (ITEM.equals(compound.m_128461_("id")) && compound.m_128425_("tag", 10)) {
                CompoundTag itemTag = compound.m_128469_("tag");
                if (itemTag.m_128403_("HoleId")) {
                    // The HoleId is stored as its string form, the same form used to build
                    // "pocket:" keys.
                    ids.add(itemTag.m_128342_("HoleId").toString());
                }
            }
            // The walk also descends into a matched stack, so holes nested inside another item's
            // data are found too.
            for (String key : compound.m_128431_()) {
                walk(compound.m_128423_(key), ids);
            }
        } else if (tag instanceof ListTag list) {
            for (Tag element : list) {
                walk(element, ids);
            }
        }
    }

    private HoleIds() {}
}
