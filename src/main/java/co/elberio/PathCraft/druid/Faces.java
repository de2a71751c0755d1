package co.elberio.PathCraft.druid;

import co.elberio.PathCraft.character.BuffService;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A Thousand Faces: wearing a face grants a disguise form spell as a timed buff.
 * Only one face is worn at a time, and none while in a wild shape. A worn face can
 * make creatures of its kin list, below the wearer's level, treat the wearer as kin.
 */
public final class Faces {

    public enum Result { TAKEN, DROPPED, CANNOT, NOT_DISGUISED, SHAPED }

    public static Optional<FeatureSpec> feature(CompiledCharacter c) {
        return c.featuresOfType("pathcraft:a_thousand_faces").findFirst();
    }

    public static List<String> available(CompiledCharacter c) {
        return feature(c).map(f -> f.strings("faces")).orElse(List.of());
    }

    /**
     * Take a face — or, with the same face already worn, drop it; another face swaps
     * it. No spell drops the worn face. A running wild shape blocks taking a face.
     * Duration: seconds per class level.
     */
    public static Result use(ServerPlayer player, String spellId) {
        // The worn face is read first, so an empty spell id can drop it without the feature checks
        // below.
        var worn = WildShape.disguised(player);
        if (spellId == null || spellId.isEmpty()) {
            if (worn.isEmpty()) return Result.NOT_DISGUISED;
            WildShape.endFace(player);
            return Result.DROPPED;
        }
        var c = CharacterService.compiled(player);
        var feature = feature(c);
        // The face must be listed by the feature and must decode to a disguise form. A plain wild
        // shape spell is refused here.
        if (feature.isEmpty() || !feature.get().strings("faces").contains(spellId)
                || WildShape.formOf(spellId).filter(WildShape.Form::disguise).isEmpty())
            return Result.CANNOT;
        // Choosing the worn face again toggles it off. This is checked before the wild shape test,
        // so a face can still be dropped while shaped.
        if (worn.filter(f -> f.spellId().equals(spellId)).isPresent()) {
            WildShape.endFace(player);
            return Result.DROPPED;
        }
        if (WildShape.current(player).isPresent()) return Result.SHAPED;
        if (worn.isPresent()) WildShape.endFace(player);   // the new face replaces the old one
        // A missing class level counts as 1, and the max(1, …) keeps level 0 from giving a
        // zero-length buff.
        int level = c.classLevels().getOrDefault(
                feature.get().string("class").orElse("pathcraft:druid"), 1);
        // Duration is seconds × 20 ticks × level. With the default 1200 at level 3: 1200 × 20 × 3
        // = 72000 ticks. The cast to long comes before the level multiply.
        BuffService.grant(player, spellId, Math.max(1, level),
                (long) (feature.get().number("seconds_per_cl", 1200) * 20) * Math.max(1, level));
        // Syncs the new face to clients and refreshes the hitbox.
        WildShape.change(player);
        return Result.TAKEN;
    }

    /**
     * Kin: the worn face's kin list, for creatures with CR below the wearer's level.
     * Matched by the creature's entity id or any of its creature types. Never while
     * in a wild shape.
     */
    public static boolean kin(Player player, Mob creature) {
        // A wild shape hides the face, so kin never applies while shaped.
        if (WildShape.current(player).isPresent()) return false;
        var face = WildShape.disguised(player);
        if (face.isEmpty() || face.get().kin().isEmpty()) return false;
        var id = ForgeRegistries.ENTITY_TYPES.getKey(creature.m_6095_());
        if (id == null) return false;
        var kin = face.get().kin();
        int level = CharacterService.compiled(player).core().level();
        // Creatures with no stats are never kin. The CR must be strictly below the character
        // level, so at level 5 a CR 5 creature is not kin.
        return PathCraftData.mobStats(id).map(e -> e.cr() < level && (kin.contains(id.toString())
                || e.creatureTypes().stream().anyMatch(t -> kin.contains(t.toString()))))
                .orElse(false);
    }

    private Faces() {}
}
