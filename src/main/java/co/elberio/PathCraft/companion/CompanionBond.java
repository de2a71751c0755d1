package co.elberio.PathCraft.companion;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.companion.Companions.Data;
import co.elberio.PathCraft.companion.Companions.Order;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CompanionDef;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The class-granted companion: a tame animal of a bonded kind that the player
 * owns and claims by her own hand, kept at the level her bond grants.
 */
public final class CompanionBond {
    /** The companion_bond feature type. */
    public static final String FEATURE = "pathcraft:companion_bond";
    /** The pool that marks a dead bonded companion until a rest. */
    static final String LOST = "companion_lost";

    /**
     * What the player's bond amounts to right now: how many and how strong.
     *
     * @param slots total slots across every bond feature held
     * @param level the highest level any held bond grants
     */
    public record Grant(int slots, int level) {}

    /**
     * NO_BOND, NOT_YOURS and NO_KIND produce no message in the interact handler.
     */
    public enum Result { BONDED, RELEASED, NO_BOND, NOT_YOURS, NO_KIND, FULL, LOST }

    /** Whether the player may keep a bonded companion at all, and how strong. */
    public static Optional<Grant> grant(ServerPlayer player) {
        CompiledCharacter character = CharacterService.compiled(player);
        int slots = 0;
        int level = 0;
        for (FeatureSpec f : character.featuresOfType(FEATURE).toList()) {
            // Class-keyed bonds count only the levels in their class; a
            // classless bond counts total character level. min_level gates
            // the feature.
            int basis = f.string("class")
                    .map(id -> character.classLevels().getOrDefault(id, 0))
                    .orElseGet(() -> character.classLevels().values().stream()
                            .mapToInt(Integer::intValue).sum());
            // min_level defaults to 1, so a bond whose basis is 0 is skipped.
            if (basis < f.integer("min_level", 1)) continue;
            // Slots add up across features, each defaulting to 1.
            slots += f.integer("slots", 1);
            // Level is the basis plus the offset (default -3), floored at 1, and the highest
            // across features wins. A basis of 5 gives 2; a basis of 2 gives 1.
            level = Math.max(level, Math.max(1, basis + f.integer("level_offset", -3)));
        }
        return slots > 0 ? Optional.of(new Grant(slots, level)) : Optional.empty();
    }

    /**
     * Bond a tame animal of a bonded kind that the player owns, or release one
     * that is already bonded to her.
     */
    public static Result use(ServerPlayer player, Mob animal) {
        Optional<Data> mark = Companions.data(animal);
        if (mark.isPresent()) {
            // Only the owner may release, and only a BONDED companion. A companion of another
            // sort, or another player's, returns NOT_YOURS.
            boolean mine = mark.get().owner().equals(player.m_20148_());
            boolean bonded = Companions.def(mark.get())
                    .map(d -> d.sort() == CompanionDef.Sort.BONDED).orElse(false);
            if (!mine || !bonded) return Result.NOT_YOURS;
            Companions.release(animal);
            return Result.RELEASED;
        }
        // An unmarked mob must be ownable and owned by this player. A null owner id never matches.
        if (!(animal instanceof OwnableEntity ownable)
                || !player.m_20148_().equals(ownable.m_21805_())) return Result.NOT_YOURS;

        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(animal.m_6095_());
        Optional<CompanionDef> kind = type == null ? Optional.empty()
                : PathCraftData.bondedKindOf(type.toString());
        // Check order sets which message wins. LOST is reported before FULL.
        if (kind.isEmpty()) return Result.NO_KIND;
        Optional<Grant> grant = grant(player);
        if (grant.isEmpty()) return Result.NO_BOND;
        if (CharacterEvents.of(player).poolUsed(LOST) > 0) return Result.LOST;
        // The bond is full when the current count reaches the slot total.
        if (Companions.count(player, CompanionDef.Sort.BONDED) >= grant.get().slots()) return Result.FULL;

        Companions.mark(animal, new Data(player.m_20148_(), kind.get().id(),
                kind.get().clamp(grant.get().level()), Order.FOLLOW, 0L, null));
        Companions.enrol(animal);
        return Result.BONDED;
    }

    /** Mark a bonded companion as lost until the next rest. */
    public static void lost(ServerPlayer owner) {
        // While this pool shows use, use() returns LOST and lostUntilRest is true.
        CharacterEvents.of(owner).usePool(LOST, 1, 1);
    }

    /** Whether a dead bonded companion still blocks bonding this rest cycle. */
    public static boolean lostUntilRest(ServerPlayer player) {
        return CharacterEvents.of(player).poolUsed(LOST) > 0;
    }

    /** Carry the bond's current level to every bonded companion she keeps. */
    public static void refresh(ServerPlayer owner) {
        List<Mob> bonded = Companions.of(owner).stream().filter(CompanionBond::isBonded).toList();
        // Returning early skips computing the grant when nothing is loaded.
        if (bonded.isEmpty()) return;
        Optional<Grant> grant = grant(owner);
        // If the bond is no longer granted, existing companions keep their levels.
        if (grant.isEmpty()) return;
        for (Mob companion : bonded) sync(companion, grant.get());
    }

    /** Pull one loaded companion to the bond's current level. */
    static void sync(Mob companion, Grant grant) {
        // The caller must pass a mob that carries companion data.
        Data d = Companions.data(companion).orElseThrow();
        // A companion whose kind is unknown keeps its stored level.
        int level = Companions.def(d).map(def -> def.clamp(grant.level())).orElse(d.level());
        if (level != d.level()) Companions.setLevel(companion, level);
    }

    /** True when the mob is a companion a class bond keeps. */
    static boolean isBonded(Mob mob) {
        return Companions.data(mob)
                .flatMap(Companions::def)
                .map(d -> d.sort() == CompanionDef.Sort.BONDED)
                .orElse(false);
    }

    private CompanionBond() {}
}
