package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.druid.ArmorLock;
import co.elberio.PathCraft.model.CharacterData;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.model.ClassDef;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.Loadout;
import co.elberio.PathCraft.model.Metamagic;
import co.elberio.PathCraft.model.PreparedSpell;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.model.SpellRules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Glue between spellcasting and the characters who cast. */
public final class SpellService {

    /** One class that casts, and where its casting comes from. */
    public record Caster(String classId, ClassDef clazz, int classLevel) {
        public ClassDef.Spellcasting casting() {
            return clazz.spellcasting();
        }

        /** Caster level = class level, adjusted as the class dictates. */
        public int casterLevel() {
            // Class level 3 with offset -2 gives caster level 1, and offset -5 also gives 1.
            return Math.max(1, classLevel + casting().casterLevelOffset());
        }
    }

    /** The classes this character casts with. */
    public static List<Caster> casters(Player player) {
        List<Caster> result = new ArrayList<>();
        CompiledCharacter c = CharacterService.compiled(player);
        CharacterData data = PathCraftData.characters();
        // Iterates a copy that keeps the compiled map's order, so casters come out in class order.
        // Class ids the data does not know are skipped.
        for (var e : new LinkedHashMap<>(c.classLevels()).entrySet()) {
            data.clazz(e.getKey())
                    .filter(clazz -> clazz.spellcasting() != null
                            && !CharacterEvents.of(player).fallenFrom(clazz.id())
                            // A class locked by the armour being worn cannot cast.
                            && !ArmorLock.locked(player, clazz.id()))
                    .ifPresent(clazz -> result.add(new Caster(clazz.id(), clazz, e.getValue())));
        }
        return result;
    }

    /** Spell slots per spell level for this caster. */
    public static int[] slots(Player player, Caster caster) {
        CompiledCharacter c = CharacterService.compiled(player);
        int score = CharacterRules.abilityScore(c, caster.casting().ability());
        return SpellRules.slots(caster.casting(), caster.classLevel(), score,
                PathCraftConfig.SLOT_MULTIPLIER.get());
    }

    /** The spells this caster can prepare; empty without a character sheet. */
    public static Map<String, Integer> book(Player player, Caster caster) {
        CharacterSheet sheet = CharacterEvents.of(player).sheet();
        return sheet == null ? Map.of()
                : Loadout.book(PathCraftData.characters(), sheet, caster.classId());
    }

    /** The spells this caster's domains grant; empty without a character sheet. */
    public static Map<String, Integer> domainSpells(Player player, Caster caster) {
        CharacterSheet sheet = CharacterEvents.of(player).sheet();
        return sheet == null ? Map.of()
                : Loadout.domainSpells(PathCraftData.characters(), sheet, caster.classId());
    }

    /** Extra slots granted by domains, per spell level. */
    public static int[] domainSlots(Player player, Caster caster) {
        // Domain slots are sized to the same number of spell levels as the class's own slots.
        return Loadout.domainSlots(domainSpells(player, caster), slots(player, caster).length);
    }

    /** Bring the loadout in line with the character's casting classes. */
    public static void sync(ServerPlayer player) {
        PlayerCharacter character = CharacterEvents.of(player);
        List<PreparedSpell> loadout = new ArrayList<>(character.prepared());
        List<Caster> casters = casters(player);
        // Each caster's pass works on the loadout left by the passes before it.
        for (Caster caster : casters) {
            // A spontaneous caster only gets open slots; a preparing caster
            // is filled from its book and domains.
            loadout = caster.casting().spontaneous()
                    ? Loadout.fillOpen(loadout, caster.classId(), slots(player, caster))
                    : Loadout.fill(loadout, caster.classId(),
                            slots(player, caster), book(player, caster),
                            domainSlots(player, caster), domainSpells(player, caster));
        }
        // Drop spells of classes that no longer cast.
        loadout.removeIf(p -> casters.stream().noneMatch(c -> c.classId().equals(p.classId())));
        // The list comparison is order-sensitive, and the loadout is only stored when it differs.
        if (!loadout.equals(character.prepared())) {
            character.setPrepared(loadout);
        }
    }

    /**
     * Replace a caster's chosen spells, enforcing the rules. Preparing is
     * only allowed while the character may prepare.
     *
     * @return the problems if anything is wrong, empty on success
     */
    public static java.util.List<String> prepare(ServerPlayer player,
                                                 Caster caster, java.util.List<String> chosen) {
        PlayerCharacter character = CharacterEvents.of(player);
        if (caster.casting().spontaneous()) {
            // A spontaneous caster has nothing to prepare.
            return java.util.List.of("a " + caster.classId().substring(caster.classId().indexOf(':') + 1)
                    + " prepares nothing: it casts any spell it knows from its open slots");
        }
        if (!character.mayPrepare()) {
            return java.util.List.of("you can prepare spells after your next long rest");
        }
        // The same book and costs feed both validation and the choice, so the two agree.
        Map<String, Integer> book = book(player, caster);
        Map<String, Integer> costs = metamagicCosts(player);
        java.util.List<String> problems =
                Loadout.validate(chosen, caster.classId(), slots(player, caster), book,
                        domainSlots(player, caster), domainSpells(player, caster), costs);
        if (!problems.isEmpty()) {
            return problems;
        }
        // The loadout is only replaced after validation finds no problems, and the empty list
        // returned then means success.
        character.setPrepared(Loadout.choose(character.prepared(), chosen, caster.classId(), book, costs));
        return problems;
    }

    /** The metamagic costs this character's compiled rules allow. */
    public static Map<String, Integer> metamagicCosts(Player player) {
        return Metamagic.costs(CharacterService.compiled(player));
    }

    /** A loaded spell definition, or null. */
    public static SpellDef spell(String id) {
        // Returns null, not an empty result, for an unknown id.
        return PathCraftData.characters().spell(id).orElse(null);
    }

    private SpellService() {}
}
