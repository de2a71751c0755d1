package co.elberio.PathCraft.data;

import co.elberio.PathCraft.rules.MobStats;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Good saves implied by PathCraft creature types. */
public final class CreatureTypes {

    /**
     * Only these names add saves. Any other pathcraft type, such as humanoid or elemental, adds
     * none. Construct and ooze are listed with no good saves.
     */
    private static final Map<String, Set<MobStats.Save>> GOOD_SAVES = Map.of(
            "undead",       Set.of(MobStats.Save.WILL),
            "vermin",       Set.of(MobStats.Save.FORT),
            "aberration",   Set.of(MobStats.Save.WILL),
            "construct",    Set.of(),
            "ooze",         Set.of(),
            "dragon",       Set.of(MobStats.Save.FORT, MobStats.Save.REF, MobStats.Save.WILL),
            "magical_beast", Set.of(MobStats.Save.FORT, MobStats.Save.REF),
            "animal",       Set.of(MobStats.Save.FORT, MobStats.Save.REF));

    /**
     * The union of the good saves of the given types; types outside the
     * {@code pathcraft} namespace or not in the table add none.
     */
    public static Set<MobStats.Save> goodSaves(List<ResourceLocation> types) {
        // An enum set, so a save shared by several types is held once. An empty or unmatched list
        // gives an empty set.
        Set<MobStats.Save> saves = EnumSet.noneOf(MobStats.Save.class);
        for (ResourceLocation type : types) {
            if (type.m_135827_().equals("pathcraft")) {
                saves.addAll(GOOD_SAVES.getOrDefault(type.m_135815_(), Set.of()));
            }
        }
        return saves;
    }

    private CreatureTypes() {}
}
