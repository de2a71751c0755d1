/*
 * Turns client requests into server-side character changes and reports each outcome as a Result.
 * handle sends an Action and its NBT payload to one private handler. Most handlers pass the player
 * to a service and turn that service's outcome enum, or its list of problems, into success or a
 * list of messages. useAction lets an action id reach the same handlers by building the payload
 * each one reads. The public payload builders write the same keys the matching handlers read, so
 * renaming a key on one side means renaming it on the other.
 */
package co.elberio.PathCraft.character;

import co.elberio.PathCraft.action.ActionList;
import co.elberio.PathCraft.action.CharacterAction;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.druid.Faces;
import co.elberio.PathCraft.druid.WildShape;
import co.elberio.PathCraft.item.WornItems;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.paladin.Smite;
import co.elberio.PathCraft.spell.CastService;
import co.elberio.PathCraft.spell.SpellService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * What a request does, and what comes back.
 */
public final class CharacterActions {

    /** What a request is asking for. */
    public enum Action {
        /**
         * Make the first sheet. It is refused when the player already has one, or when its level
         * is not 1.
         */
        CREATE,
        /**
         * Take every level that is waiting. The reply may point at a faith or school choice the
         * new levels still need.
         */
        TAKE_LEVELS,
        /**
         * Replace the choice made at one character level, by its level number.
         */
        AMEND_LEVEL,
        /**
         * Set the prepared spells of one casting class.
         */
        PREPARE,
        /**
         * Begin casting a spell by its reference.
         */
        CAST,
        /**
         * Save the next class and the auto-level flag, each only when the payload carries it.
         */
        OPTIONS,
        /** Flip one toggle by its key. */
        TOGGLE,
        /** Channel Energy. */
        CHANNEL,
        /** A domain power by name. */
        DOMAIN_POWER,
        /**
         * Study. The player is told the outcome, and the request itself always succeeds.
         */
        STUDY,
        /** Shout to demoralize whoever can hear it. */
        INTIMIDATE,
        /** Change places with a partner who has the feat. */
        SWAP_PLACES,
        /** Open the haversack on the wearer's belt. */
        HAVERSACK,
        /** Use the Winged Boots' charge of Fly. */
        BOOTS,
        /** Declare the player's school. */
        SET_SCHOOL,
        /** Invite, kick, lead, accept, decline, leave or disband. */
        PARTY,
        /** Declare the player's faith: deity and domains. */
        SET_FAITH,
        /** Enter rage, or leave it: a toggle. */
        RAGE,
        /** Give the companions an order, or sync them. */
        COMPANION,
        /**
         * Start a smite. Any result other than STARTED is refused with a translated message.
         */
        SMITE,
        /** Shape in a named form, or with no name return to yourself. */
        WILD_SHAPE,
        /** Do what an action id names. */
        USE_ACTION,
        /** Set the id in one slot, empty clearing it. */
        SET_BAR,
        /** Begin a respec. */
        RESPEC
    }

    /** ok, and what stands in the way when not ok. */
    public record Result(boolean ok, List<String> messages) {
        /**
         * ok is true and the messages may be empty. List.of makes the list unmodifiable and throws
         * on a null message.
         */
        static Result done(String... messages) { return new Result(true, List.of(messages)); }
        /**
         * The problems list is kept as given, and ok is false.
         */
        static Result problems(List<String> problems) { return new Result(false, problems); }
    }

    /** A payload that cannot be read comes back as a problem. */
    public static Result handle(ServerPlayer player, Action action, CompoundTag data) {
        // Only IllegalArgumentException and ClassCastException become a failed Result. Any other
        // exception leaves handle unchanged.
        try {
            // This switch expression has no default, so a new Action constant will not compile
            // until it gets a case here.
            return switch (action) {
                case CREATE -> create(player, data);
                case TAKE_LEVELS -> takeLevels(player);
                case AMEND_LEVEL -> amend(player, data);
                case PREPARE -> prepare(player, data);
                case CAST -> cast(player, data);
                case OPTIONS -> options(player, data);
                case TOGGLE -> toggle(player, data);
                case CHANNEL -> channel(player);
                case DOMAIN_POWER -> domainPower(player, data);
                case RESPEC -> respec(player);
                case STUDY -> study(player);
                case INTIMIDATE -> intimidate(player);
                case SWAP_PLACES -> swapPlaces(player);
                // HAVERSACK and BOOTS share worn. Each case supplies only the text used when the
                // item is not worn.
                case HAVERSACK -> worn(WornItems.openHaversack(player), "you wear no Handy Haversack at your belt");
                case BOOTS -> worn(WornItems.flyInBoots(player), "you wear no Winged Boots at your feet");
                case PARTY -> party(player, data);
                case SET_FAITH -> setFaith(player, data);
                case SET_SCHOOL -> setSchool(player, data);
                case RAGE -> rage(player);
                case COMPANION -> companion(player, data);
                case SMITE -> smite(player);
                case WILD_SHAPE -> wildShape(player, data);
                // USE_ACTION and SET_BAR call public methods with values taken from the payload,
                // so other code can call them directly too.
                case USE_ACTION -> useAction(player, data.m_128461_("id"));
                case SET_BAR -> setBar(player, data.m_128451_("slot"), data.m_128461_("id"));
            };
        } catch (IllegalArgumentException | ClassCastException e) {
            // The exception's own message follows the fixed prefix, so the player sees what could
            // not be read.
            return Result.problems(List.of("that request could not be read: " + e.getMessage()));
        }
    }

    private static Result create(ServerPlayer player, CompoundTag data) {
        // The check comes before the payload is read, so an existing character is never replaced
        // through this path.
        if (CharacterEvents.of(player).hasSheet()) {
            return Result.problems(List.of("you already have a character"));
        }
        CharacterSheet sheet = SheetNbt.read(data);
        // A new player starts at first level and works their way up: the sheet
        // the creation screen hands over may carry no more than that.
        if (sheet.level() != 1) {
            return Result.problems(List.of("a new character starts at level 1"));
        }
        // An empty list from setSheet means the sheet was accepted; otherwise its problems are
        // returned unchanged.
        List<String> problems = CharacterService.setSheet(player, sheet);
        return problems.isEmpty() ? Result.done("character created") : Result.problems(problems);
    }

    private static Result takeLevels(ServerPlayer player) {
        // Zero taken means no level was pending, and nothing changed.
        int taken = CharacterProgress.takePendingLevels(player);
        if (taken == 0) return Result.problems(List.of("no level is waiting"));
        // Point the player at a choice the new levels still need.
        CharacterSheet sheet = CharacterEvents.of(player).sheet();
        // Faith is checked before school, so a sheet that needs both is pointed only at faith on
        // this reply.
        if (sheet != null && CharacterRules.needsFaith(sheet, PathCraftData.characters())) {
            return Result.done("took " + taken + " level(s)",
                    "choose your faith on the Levels tab of the character screen");
        }
        if (sheet != null && CharacterRules.needsSchool(sheet, PathCraftData.characters())) {
            return Result.done("took " + taken + " level(s)",
                    "choose your school on the Levels tab of the character screen");
        }
        // With two levels taken and no choice owed, the single message reads "took 2 level(s)".
        return Result.done("took " + taken + " level(s)");
    }

    private static Result setFaith(ServerPlayer player, CompoundTag data) {
        List<String> domains = new ArrayList<>();
        // Each entry of "domains" is read as text, in list order, and becomes one domain of the
        // faith.
        for (net.minecraft.nbt.Tag t : data.m_128437_("domains", 8)) domains.add(t.m_7916_());
        // chooseFaith decides whether the deity and domains are allowed; this method only reports
        // its problems.
        List<String> problems = CharacterService.chooseFaith(player,
                new CharacterSheet.Faith(data.m_128461_("deity"), domains));
        return problems.isEmpty() ? Result.done("you follow your faith") : Result.problems(problems);
    }

    private static Result setSchool(ServerPlayer player, CompoundTag data) {
        // "school" and "opposition" are read as text; schoolData writes the same two keys.
        List<String> problems = CharacterService.chooseArcane(player,
                new CharacterSheet.Arcane(data.m_128461_("school"), data.m_128461_("opposition")));
        return problems.isEmpty() ? Result.done("you follow your school") : Result.problems(problems);
    }

    /** The payload of a school request. */
    public static net.minecraft.nbt.CompoundTag schoolData(CharacterSheet.Arcane arcane) {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        // These keys must match what setSchool reads.
        tag.m_128359_("school", arcane.school());
        tag.m_128359_("opposition", arcane.opposition());
        return tag;
    }

    /** The payload of a faith request. */
    public static net.minecraft.nbt.CompoundTag faithData(CharacterSheet.Faith faith) {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        // "deity" and "domains" here must match what setFaith reads.
        tag.m_128359_("deity", faith.deity());
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        faith.domains().forEach(d -> list.add(net.minecraft.nbt.StringTag.m_129297_(d)));
        tag.m_128365_("domains", list);
        return tag;
    }

    private static Result amend(ServerPlayer player, CompoundTag data) {
        // The level number and the decoded choice go to amendLevel together; SheetNbt.readLevel
        // decodes the "choice" compound that amendData writes.
        List<String> problems = CharacterService.amendLevel(player, data.m_128451_("level"),
                SheetNbt.readLevel(data.m_128469_("choice")));
        return problems.isEmpty() ? Result.done("level changed") : Result.problems(problems);
    }

    private static Result prepare(ServerPlayer player, CompoundTag data) {
        // The class id picks which of the player's casters gets the list.
        String classId = data.m_128461_("class");
        List<String> spells = new ArrayList<>();
        for (var t : data.m_128437_("spells", 8)) spells.add(t.m_7916_());
        // Only the first caster whose class id equals the request is used. When none matches, the
        // reply names the class.
        for (SpellService.Caster caster : SpellService.casters(player)) {
            if (caster.classId().equals(classId)) {
                List<String> problems = SpellService.prepare(player, caster, spells);
                return problems.isEmpty() ? Result.done("spells prepared") : Result.problems(problems);
            }
        }
        return Result.problems(List.of("you don't cast with " + classId));
    }

    private static Result cast(ServerPlayer player, CompoundTag data) {
        // CastService.begin reports one outcome, and each one maps to a fixed text.
        return switch (CastService.begin(player, data.m_128461_("spell"))) {
            // STARTED and CAST both count as success, with no message.
            case STARTED, CAST -> Result.done();
            case UNKNOWN_SPELL -> Result.problems(List.of("there is no such spell"));
            case NOT_KNOWN -> Result.problems(List.of("you don't know that spell"));
            case NOT_PREPARED -> Result.problems(List.of("that spell is not prepared, or already cast"));
            case BUSY -> Result.problems(List.of("you are already casting"));
            case NO_HAND -> Result.problems(List.of("you need a free hand, or one holding a focus"));
            case COOLDOWN -> Result.problems(List.of("you cast a cantrip a moment ago"));
            case NO_TARGET -> Result.problems(List.of(
                    "nothing was hit, or the spell needs something to aim at: it is not spent"));
            case ENRAGED -> Result.problems(List.of("you cannot cast while you rage"));
            // A beast cannot speak a spell: leave the shape first.
            case SHAPED -> Result.problems(List.of("you cannot cast in the shape of a beast"));
        };
    }

    private static Result party(ServerPlayer player, net.minecraft.nbt.CompoundTag data) {
        // op picks the party operation. "player" is read only when the payload has a UUID under
        // that key.
        String op = data.m_128461_("op");
        java.util.UUID other = data.m_128403_("player") ? data.m_128342_("player") : null;
        // With no UUID, or when Parties.online finds no one, target stays null.
        ServerPlayer target = other == null ? null
                : co.elberio.PathCraft.party.Parties.online(player.f_8924_, other);
        java.util.Optional<net.minecraft.network.chat.Component> problem = switch (op) {
            // invite, kick and lead need a target. Without one they give the translated "nobody"
            // problem and never reach Parties.
            case "invite" -> target == null ? java.util.Optional.<net.minecraft.network.chat.Component>of(
                    net.minecraft.network.chat.Component.m_237115_("pathcraft.party.error.nobody"))
                    : co.elberio.PathCraft.party.Parties.invite(player, target);
            case "accept" -> co.elberio.PathCraft.party.Parties.accept(player);
            case "decline" -> co.elberio.PathCraft.party.Parties.decline(player);
            case "kick" -> target == null ? java.util.Optional.<net.minecraft.network.chat.Component>of(
                    net.minecraft.network.chat.Component.m_237115_("pathcraft.party.error.nobody"))
                    : co.elberio.PathCraft.party.Parties.kick(player, target);
            case "lead" -> target == null ? java.util.Optional.<net.minecraft.network.chat.Component>of(
                    net.minecraft.network.chat.Component.m_237115_("pathcraft.party.error.nobody"))
                    : co.elberio.PathCraft.party.Parties.setLeader(player, target);
            case "leave" -> co.elberio.PathCraft.party.Parties.leave(player);
            case "disband" -> co.elberio.PathCraft.party.Parties.disband(player);
            // An unknown op is echoed back as literal text, not a translation key.
            default -> java.util.Optional.of(
                    net.minecraft.network.chat.Component.m_237113_("that party request could not be read: " + op));
        };
        // An empty Optional means the party operation went through.
        return problem.isPresent()
                ? Result.problems(java.util.List.of(problem.get().getString())) : Result.done();
    }

    /**
     * Do what an action id names, if the player can do it now.
     */
    public static Result useAction(ServerPlayer player, String id) {
        // ActionList.find decides whether the id is something this player can do now. An empty
        // result refuses the request.
        Optional<CharacterAction> found = ActionList.find(player, id);
        if (found.isEmpty()) {
            return Result.problems(List.of("you cannot do that now"));
        }
        CharacterAction action = found.get();
        // The payload for the request the action leads to.
        net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
        return switch (action.kind()) {
            case SPELL -> {
                // Sneaking while aiming at a brewing stand brews the spell
                // there instead of casting it.
                java.util.Optional<net.minecraft.world.level.block.entity.BrewingStandBlockEntity> stand =
                        co.elberio.PathCraft.alchemy.StandBrews.aimed(player);
                // The stand is looked up first, but brewing happens only when the player is also
                // sneaking. Otherwise the spell is cast as usual.
                if (player.m_36341_() && stand.isPresent()) {
                    // brew gets only the spell id parsed from the reference, while cast below gets
                    // the whole reference under "spell".
                    yield brew(player, stand.get(),
                            co.elberio.PathCraft.model.SpellRef.parse(action.arg()).spellId());
                }
                data.m_128359_("spell", action.arg());
                yield cast(player, data);
            }
            case POWER -> {
                data.m_128359_("spell", action.arg());
                // domainPower reads its power name from the "spell" key.
                yield domainPower(player, data);
            }
            case CHANNEL -> channel(player);
            case RAGE -> rage(player);
            case SMITE -> smite(player);
            case SHAPE -> {
                // The argument "return" becomes an empty form name, which the WILD_SHAPE request
                // uses to mean going back to one's own shape.
                data.m_128359_("form", action.arg().equals("return") ? "" : action.arg());
                yield wildShape(player, data);
            }
            case STUDY -> study(player);
            case INTIMIDATE -> intimidate(player);
            // ANTAGONIZE has no Action constant of its own, so this is the only way in to
            // antagonize here.
            case ANTAGONIZE -> antagonize(player);
            case SWAP_PLACES -> swapPlaces(player);
            case TOGGLE -> {
                data.m_128359_("key", action.arg());
                yield toggle(player, data);
            }
            // COMPANIONS reports success without calling any handler.
            case COMPANIONS -> Result.done();
            case ORDER -> {
                // op "order" sends companion down its order path rather than its sync path.
                data.m_128359_("op", "order");
                data.m_128359_("order", action.arg());
                yield companion(player, data);
            }
            // Any argument other than "haversack" goes to the boots.
            case ITEM -> action.arg().equals("haversack")
                    ? worn(WornItems.openHaversack(player), "you wear no Handy Haversack at your belt")
                    : worn(WornItems.flyInBoots(player), "you wear no Winged Boots at your feet");
        };
    }

    /** Start brewing a spell at the stand, or tell the player why not. */
    private static Result brew(ServerPlayer player,
            net.minecraft.world.level.block.entity.BrewingStandBlockEntity stand, String spellId) {
        // Only STARTED counts as success. Every other outcome becomes a message.
        co.elberio.PathCraft.alchemy.StandBrews.Outcome outcome =
                co.elberio.PathCraft.alchemy.StandBrews.start(player, stand, spellId);
        if (outcome == co.elberio.PathCraft.alchemy.StandBrews.Outcome.STARTED) {
            return Result.done();
        }
        // The key comes from the outcome's name in lower case, so a constant named A_B gives
        // "pathcraft.brew.a_b".
        net.minecraft.network.chat.Component said = net.minecraft.network.chat.Component
                .m_237115_("pathcraft.brew." + outcome.name().toLowerCase(java.util.Locale.ROOT));
        // The same text goes to the player directly and into the returned problems.
        player.m_5661_(said, true);
        return Result.problems(java.util.List.of(said.getString()));
    }

    /** Keep what a slot holds; an empty id clears it. */
    public static Result setBar(ServerPlayer player, int slot, String id) {
        // The slot must be valid for ActionBar. The id must be empty or well-formed; an empty id
        // skips the format check.
        if (!co.elberio.PathCraft.action.ActionBar.valid(slot)
                || (!id.isEmpty() && !co.elberio.PathCraft.action.ActionIds.wellFormed(id))) {
            return Result.problems(List.of("that is not a slot of the bar, or not an action"));
        }
        // The value is stored on the player's character with no check that the action can be used
        // now. That check happens later, when useAction runs it.
        CharacterEvents.of(player).setActionBar(slot, id);
        return Result.done();
    }

    /** Take a face, or drop it. */
    private static Result face(ServerPlayer player, String spellId) {
        // TAKEN and DROPPED are the two successes; any other result is reported.
        Faces.Result result = Faces.use(player, spellId);
        if (result == Faces.Result.TAKEN || result == Faces.Result.DROPPED) {
            return Result.done();
        }
        // A result constant A_B becomes the key "pathcraft.face.a_b". It is shown to the player
        // and also returned as text.
        var key = "pathcraft.face." + result.name().toLowerCase(java.util.Locale.ROOT);
        player.m_5661_(net.minecraft.network.chat.Component.m_237115_(key), true);
        return Result.problems(List.of(net.minecraft.network.chat.Component.m_237115_(key).getString()));
    }

    private static Result wildShape(ServerPlayer player, CompoundTag data) {
        // A face the character has goes through Faces, any other form through Wild Shape.
        if (Faces.available(CharacterService.compiled(player))
                .contains(data.m_128461_("form"))) {
            return face(player, data.m_128461_("form"));
        }
        WildShape.Result result = WildShape.use(player, data.m_128461_("form"));
        // Both taking a shape and returning count as success.
        if (result == WildShape.Result.SHAPED || result == WildShape.Result.RETURNED) {
            return Result.done();
        }
        // Failure keys follow the same pattern: a constant A_B gives "pathcraft.wild_shape.a_b".
        var key = "pathcraft.wild_shape." + result.name().toLowerCase(java.util.Locale.ROOT);
        player.m_5661_(net.minecraft.network.chat.Component.m_237115_(key), true);
        return Result.problems(List.of(net.minecraft.network.chat.Component.m_237115_(key).getString()));
    }

    private static Result smite(ServerPlayer player) {
        Smite.Result result = Smite.use(player);
        // Any result other than STARTED becomes "pathcraft.smite." plus its lower-cased name.
        if (result == Smite.Result.STARTED) return Result.done();
        var key = "pathcraft.smite." + result.name().toLowerCase(java.util.Locale.ROOT);
        player.m_5661_(net.minecraft.network.chat.Component.m_237115_(key), true);
        return Result.problems(List.of(net.minecraft.network.chat.Component.m_237115_(key).getString()));
    }

    private static Result companion(ServerPlayer player, CompoundTag data) {
        // Any op other than "order", including a missing one, only syncs the companions and
        // succeeds.
        if (!data.m_128461_("op").equals("order")) {
            co.elberio.PathCraft.companion.CompanionOrders.sync(player);
            return Result.done();
        }
        // An order name the server does not know is refused.
        java.util.Optional<co.elberio.PathCraft.companion.Companions.Order> order =
                java.util.Arrays.stream(co.elberio.PathCraft.companion.Companions.Order.values())
                        .filter(o -> o.name().equalsIgnoreCase(data.m_128461_("order")))
                        .findFirst();
        if (order.isEmpty()) {
            return Result.problems(List.of("there is no order '" + data.m_128461_("order") + "'"));
        }
        // Only the companion with this id, when one is given.
        java.util.Optional<java.util.UUID> only =
                data.m_128403_("id") ? java.util.Optional.of(data.m_128342_("id")) : java.util.Optional.empty();
        co.elberio.PathCraft.companion.CompanionOrders.Outcome outcome =
                co.elberio.PathCraft.companion.CompanionOrders.give(player, only, order.get());
        // The outcome's lines become the messages on success and the problems on failure.
        return outcome.ok()
                ? Result.done(outcome.lines().toArray(String[]::new))
                : Result.problems(outcome.lines());
    }

    private static Result rage(ServerPlayer player) {
        // Rage.toggle both starts and ends rage, so ENDED is a success too.
        return switch (co.elberio.PathCraft.rage.Rage.toggle(player)) {
            case STARTED, ENDED -> Result.done();
            case NO_RAGE -> Result.problems(List.of("you cannot rage"));
            case FATIGUED -> Result.problems(List.of("you are too fatigued to rage"));
            case NO_ROUNDS -> Result.problems(List.of("you have raged as long as you can today"));
            case BUSY -> Result.problems(List.of("you are casting"));
        };
    }

    private static Result swapPlaces(ServerPlayer player) {
        // Teamwork.swapPlaces finds the partner. This method only words its outcome.
        return switch (co.elberio.PathCraft.party.Teamwork.swapPlaces(player)) {
            case DONE -> Result.done();
            case NO_FEAT -> Result.problems(List.of("you do not have Swap Places"));
            case NOBODY -> Result.problems(List.of("there is no partner with the feat next to you"));
            case COOLDOWN -> Result.problems(List.of("you changed places a moment ago"));
        };
    }

    /** What a worn item did on a request. */
    private static Result worn(WornItems.Outcome outcome, String notWorn) {
        // notWorn is used only for NOT_WORN. The other outcomes have fixed text.
        return switch (outcome) {
            case DONE -> Result.done();
            case NOT_WORN -> Result.problems(List.of(notWorn));
            case NO_CHARGE -> Result.problems(List.of(
                    "the boots have no charge of Fly left; one comes back each day"));
            case BUSY -> Result.problems(List.of("you are casting"));
        };
    }

    private static Result intimidate(ServerPlayer player) {
        // SocialSkills.demoralize does the shout. Every outcome other than DONE is refused with
        // its own message.
        return switch (co.elberio.PathCraft.skills.SocialSkills.demoralize(player)) {
            case DONE -> Result.done();
            case UNTRAINED -> Result.problems(List.of("you have no rank in Intimidate"));
            case COOLDOWN -> Result.problems(List.of("you shouted a moment ago"));
            case BUSY -> Result.problems(List.of("you are casting"));
            case NOTHING -> Result.problems(List.of("there is nobody in sight for the shout to reach"));
            case NO_USES -> Result.problems(List.of("nothing left to give"));
        };
    }

    private static Result antagonize(ServerPlayer player) {
        // Same outcome set as intimidate, with wording for drawing a creature's attention.
        return switch (co.elberio.PathCraft.skills.SocialSkills.antagonize(player)) {
            case DONE -> Result.done();
            case UNTRAINED ->
                Result.problems(List.of("you have not the nerve to draw a creature's eye yet (Intimidate, 15 ranks)"));
            case COOLDOWN -> Result.problems(List.of("you called out a moment ago"));
            case BUSY -> Result.problems(List.of("you are casting"));
            case NOTHING -> Result.problems(List.of("there is nobody in sight to draw"));
            case NO_USES -> Result.problems(List.of("nothing left to give"));
        };
    }

    private static Result respec(ServerPlayer player) {
        // Respec.begin returns problems. An empty list means the respec began.
        List<String> problems = co.elberio.PathCraft.character.Respec.begin(player);
        return problems.isEmpty() ? Result.done() : Result.problems(problems);
    }

    private static Result study(ServerPlayer player) {
        // Whatever study returns is passed to tell, so the player always hears the outcome, and
        // the Result is always done.
        co.elberio.PathCraft.skills.StudyService.tell(player,
                co.elberio.PathCraft.skills.StudyService.study(player));
        return Result.done();
    }

    private static Result channel(ServerPlayer player) {
        // ChannelService.channel decides whether channeling happens. The five outcomes map to
        // fixed text.
        return switch (co.elberio.PathCraft.spell.ChannelService.channel(player)) {
            case DONE -> Result.done();
            case CANNOT -> Result.problems(List.of("you cannot channel energy"));
            case NO_USES -> Result.problems(List.of("you have channelled all you can today"));
            case BUSY -> Result.problems(List.of("you are already casting"));
            case NOTHING -> Result.problems(List.of("there is nobody for the energy to reach"));
        };
    }

    private static Result domainPower(ServerPlayer player, CompoundTag data) {
        // The power is named by the "spell" key, the same key useAction fills from a POWER
        // action's argument.
        return switch (co.elberio.PathCraft.spell.DomainPowers.use(player, data.m_128461_("spell"))) {
            case DONE -> Result.done();
            case CANNOT -> Result.problems(List.of("you have no such power"));
            case NO_USES -> Result.problems(List.of("you have used that power as often as you can today"));
            case BUSY -> Result.problems(List.of("you are already casting"));
            case NOTHING -> Result.problems(List.of("there is nothing for the power to act on"));
        };
    }

    private static Result toggle(ServerPlayer player, CompoundTag data) {
        // When "on" is absent, null is passed, which per TOGGLE's doc means flipping the key.
        // Otherwise the stored boolean is passed.
        List<String> problems = ToggleService.set(player, data.m_128461_("key"),
                data.m_128441_("on") ? data.m_128471_("on") : null);
        return problems.isEmpty() ? Result.done() : Result.problems(problems);
    }

    private static Result options(ServerPlayer player, CompoundTag data) {
        PlayerCharacter character = CharacterEvents.of(player);
        // next_class is acted on only when present as text. An empty value clears the choice to
        // null.
        if (data.m_128425_("next_class", 8)) {
            String next = data.m_128461_("next_class");
            // An unknown class refuses the whole request before anything is set, so auto_level is
            // not saved either.
            if (!next.isEmpty() && PathCraftData.characters().clazz(next).isEmpty()) {
                return Result.problems(List.of("there is no class " + next));
            }
            character.setNextClass(next.isEmpty() ? null : next);
        }
        // auto_level changes only when the payload carries it. A missing key leaves it as it was.
        if (data.m_128441_("auto_level")) {
            character.setAutoLevel(data.m_128471_("auto_level"));
        }
        // The reply is the same whether zero, one or both options were in the payload.
        return Result.done("options saved");
    }

    // ---- payload builders --------

    public static CompoundTag prepareData(String classId, List<String> spells) {
        // Writes "class" and "spells", the keys prepare reads; spells keep their list order.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("class", classId);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        spells.forEach(s -> list.add(net.minecraft.nbt.StringTag.m_129297_(s)));
        tag.m_128365_("spells", list);
        return tag;
    }

    public static CompoundTag amendData(int characterLevel, CharacterSheet.LevelChoice choice) {
        // Writes "level" and "choice", the keys amend reads; SheetNbt.writeLevel encodes the
        // choice that readLevel decodes.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("level", characterLevel);
        tag.m_128365_("choice", SheetNbt.writeLevel(choice));
        return tag;
    }

    /**
     * Only static members, so no instance is ever made.
     */
    private CharacterActions() {}
}
