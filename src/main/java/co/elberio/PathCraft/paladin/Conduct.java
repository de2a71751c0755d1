package co.elberio.PathCraft.paladin;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.model.ClassDef;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/** Codes of conduct: the rules of a class's {@code pathcraft:code_of_conduct} feature and the
 *  deity's anathema, checked against what the player does. Breaking one makes the player fall
 *  from the class. */
public final class Conduct {

    /** How long a provocation excuses striking the provoker back. */
    private static final long PROVOKED_TICKS = 600;

    private Conduct() {}

    /**
     * classId is the class that falls when the violation matches; textKey is the translation key
     * of the broken rule.
     */
    public record Rule(String classId, String textKey, FeatureSpec violation) {}

    /** paladin uuid → (striker uuid → provocation game time). */
    private static final java.util.Map<UUID, java.util.Map<UUID, Long>> PROVOKED = new java.util.HashMap<>();

    /** The living rules: the code itself and the deity's anathema, read from the compiled sheet;
     *  a class already fallen from adds none. */
    public static List<Rule> rules(ServerPlayer player) {
        CompiledCharacter c = CharacterService.compiled(player);
        co.elberio.PathCraft.character.PlayerCharacter character =
                co.elberio.PathCraft.character.CharacterEvents.of(player);
        List<Rule> rules = new java.util.ArrayList<>();
        for (CompiledCharacter.ActiveFeature active : c.features()) {
            if (!active.spec().is("pathcraft:code_of_conduct")
                    || !active.source().startsWith("class:")) continue;
            // The class id lies between "class:" and the last colon: "class:pathcraft:paladin:1"
            // gives "pathcraft:paladin". The source must end in ":<suffix>".
            String classId = active.source().substring("class:".length(),
                    active.source().lastIndexOf(':'));
            if (character.fallenFrom(classId)) continue;
            if (active.spec().params().has("rules"))
                active.spec().params().getAsJsonArray("rules").forEach(e -> {
                    var o = e.getAsJsonObject();
                    rules.add(new Rule(classId, o.get("text").getAsString(),
                            FeatureSpec.parse(o.get("violation"))));
                });
            // The deity's anathema binds too, unless the faith is a philosophy.
            var faith = character.sheet() == null ? null : character.sheet().faith();
            // The anathema is added once per code feature, under that feature's class. A player
            // bound by two codes gets it twice, so either class can fall for it.
            if (faith != null && !faith.philosophy()) {
                co.elberio.PathCraft.model.DeityDef deity = co.elberio.PathCraft.data.PathCraftData.characters()
                        .deity(faith.deity()).orElse(null);
                if (deity != null) {
                    // Deity "pathcraft:x" gives keys like
                    // "pathcraft.deity.pathcraft.x.anathema.<key>".
                    String base = "pathcraft.deity." + deity.id().replace(':', '.') + ".anathema.";
                    deity.violations().forEach((key, spec) -> rules.add(new Rule(classId, base + key, spec)));
                }
            }
        }
        return rules;
    }

    /** Is this player bound to keep a code (the config can switch enforcement off)? */
    public static boolean bound(ServerPlayer player) {
        // With enforcement off in the config, or when either of the two player-state checks holds,
        // nothing binds.
        if (!co.elberio.PathCraft.config.PathCraftConfig.ENFORCE_CODE.get() || player.m_7500_() || player.m_5833_())
            return false;
        CharacterSheet sheet = co.elberio.PathCraft.character.CharacterEvents.of(player).sheet();
        if (sheet == null) return false;
        for (CharacterSheet.LevelChoice level : sheet.levels()) {
            ClassDef clazz = co.elberio.PathCraft.data.PathCraftData.characters().clazz(level.classId()).orElse(null);
            // Only features granted at class level 1 count as the code.
            if (clazz != null
                    && clazz.featuresAt(1).stream().anyMatch(f -> f.is("pathcraft:code_of_conduct"))
                    // A class already fallen from binds no further.
                    && !co.elberio.PathCraft.character.CharacterEvents.of(player).fallenFrom(clazz.id()))
                return true;
        }
        return false;
    }

    /** Check a creature-event against the living rules; a matched rule Falls the class. */
    public static void check(ServerPlayer player, String event, LivingEntity creature) {
        if (!bound(player)) return;
        for (Rule rule : rules(player)) {
            // Rules are tried in list order and the first match falls. One event never makes two
            // classes fall.
            if (!rule.violation().is(event) || !matches(rule.violation(), player, creature)) continue;
            Fallen.fall(player, rule.classId(), rule.textKey());
            return; // one Fall suffices
        }
    }

    /** Check a non-creature event against the rules. */
    public static void check(ServerPlayer player, String event, Predicate<FeatureSpec> params) {
        if (!bound(player)) return;
        for (Rule rule : rules(player)) {
            if (rule.violation().is(event) && params.test(rule.violation())) {
                Fallen.fall(player, rule.classId(), rule.textKey());
                return;
            }
        }
    }

    /** Does the creature match a filtered rule? Every filter that is PRESENT must match; a rule
     *  with no filters matches nothing (a violation must say what it is). */
    static boolean matches(FeatureSpec v, ServerPlayer player, LivingEntity creature) {
        // Tracks whether any filter was present. Each present filter returns false as soon as it
        // fails.
        boolean any = false;
        if (v.params().has("entities")) {
            any = true;
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(creature.m_6095_());
            // A creature whose type has no registry key never matches an entity filter.
            if (id == null || !v.strings("entities").contains(id.toString())) return false;
        }
        if (v.flag("baby", false)) { any = true; if (!creature.m_6162_()) return false; }
        if (v.flag("animal", false)) { any = true; if (!(creature instanceof Animal)) return false; }
        if (v.flag("pet_of_other", false)) {
            any = true;
            // It must be owned, and not by the player or one of the player's party members.
            if (!(creature instanceof OwnableEntity owned) || owned.m_21805_() == null
                    || owned.m_21805_().equals(player.m_20148_())
                    || partyMember(player, owned.m_21805_())) return false;
        }
        if (v.flag("player", false)) {
            any = true;
            // Never the player itself or a party member.
            if (!(creature instanceof Player p) || p == player
                    || partyMember(player, p.m_20148_())
                    // A player who recently struck her may be struck back.
                    || provoked(player, p)) return false;
        }
        if (v.flag("party_member", false)) {
            any = true;
            if (!(creature instanceof Player p) || p == player
                    || !partyMember(player, p.m_20148_())) return false;
        }
        if (v.flag("sleeping", false)) {
            any = true;
            if (!creature.m_5803_()) return false;
        }
        if (v.flag("bartering", false)) {
            // A piglin currently admiring an item.
            any = true;
            if (!(creature instanceof net.minecraft.world.entity.monster.piglin.Piglin piglin)
                    || !piglin.m_6274_().m_21874_(net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26336_))
                return false;
        }
        // "defence" defaults to true and overrides filters that already matched. A rule sets
        // defence=false to forbid even defensive fighting.
        if (v.flag("defence", true) && creature instanceof net.minecraft.world.entity.Mob mob
                && mob.m_5448_() == player)
            return false;  // a mob targeting the player may be fought in defence
        // A rule with no filters matches nothing.
        return any;
    }

    private static boolean partyMember(ServerPlayer player, UUID other) {
        return co.elberio.PathCraft.party.Parties.of(player)
                .map(party -> party.members.contains(other)).orElse(false);
    }

    /** A player struck the paladin — remember when. */
    public static void provoke(ServerPlayer paladin, Player striker) {
        // Time is the paladin's level game time. Only the latest strike per striker is kept, and
        // entries go only through clear().
        PROVOKED.computeIfAbsent(paladin.m_20148_(), k -> new java.util.HashMap<>())
                .put(striker.m_20148_(), paladin.m_9236_().m_46467_());
    }

    private static boolean provoked(ServerPlayer paladin, Player victim) {
        Long at = PROVOKED.getOrDefault(paladin.m_20148_(), java.util.Map.of())
                .get(victim.m_20148_());
        // Struck at 1000: still provoked at 1599, no longer at 1600.
        return at != null && paladin.m_9236_().m_46467_() - at < PROVOKED_TICKS;
    }

    public static void clear() { PROVOKED.clear(); }
}
