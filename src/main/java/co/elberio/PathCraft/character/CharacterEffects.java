/*
 * Applies a player's compiled character to live attributes and abilities, and re-deriving
 * everything from the sheet on each call is what keeps repeated calls harmless. Every attribute
 * change goes through set, which swaps one fixed-UUID modifier per effect and skips the work when
 * nothing changed. apply reads the compiled character once and passes it through the body, flight,
 * spell-armor and rates helpers. The deterministic UUIDs let spellArmorPoints and modifierAmount
 * read back what was applied.
 */
package co.elberio.PathCraft.character;

import co.elberio.PathCraft.attribute.PathCraftAttributes;
import co.elberio.PathCraft.combat.VitalStrike;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.RaceDef;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.SyncRatesPacket;
import co.elberio.PathCraft.party.TeamCrews;
import co.elberio.PathCraft.rules.ArmorClass;
import co.elberio.PathCraft.rules.BodyScale;
import co.elberio.PathCraft.rules.Progression;
import co.elberio.PathCraft.skills.SkillService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;

/**
 * Makes a character sheet real in the player's attributes: health, speed, swim speed,
 * reach and size, flight, spell armor and attack speed, and sends the player's
 * gathering rates to the client.
 */
public final class CharacterEffects {
    /**
     * Each UUID is name-based, so the same name yields the same id on every run and a re-apply
     * replaces the earlier modifier instead of stacking a second one.
     */
    private static final UUID HEALTH = id("health");
    private static final UUID SPEED = id("speed");
    private static final UUID ATTACK_SPEED = id("attack_speed");
    private static final UUID VITAL_SPEED = id("vital_strike_speed");
    private static final UUID SPELL_ARMOR = id("spell_armor");
    private static final UUID SWIM = id("swim");
    private static final UUID SMALL_REACH = id("small_reach");
    private static final UUID SMALL_BLOCK_REACH = id("small_block_reach");
    private static final UUID SMALL_DAMAGE = id("small_damage");

    /**
     * For example, id("spell_armor") rebuilds SPELL_ARMOR, which is what lets modifierAmount look
     * a modifier up by its short name.
     */
    private static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("pathcraft:character_" + name)
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Re-derives all PathCraft effects from the sheet and worn armor; idempotent. */
    public static void apply(ServerPlayer player) {
        CompiledCharacter c = CharacterService.compiled(player);

        // The health modifier is an ADDITION of the gap between the sheet's max health and the
        // value read from the instance, so the total lands on the sheet's figure: a sheet max of
        // 30 over 20 gives +10.
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        if (health != null) {
            set(health, HEALTH, "PathCraft health",
                    c.core().maxHealth() - health.m_22115_(),
                    AttributeModifier.Operation.ADDITION);
            // A lower maximum would otherwise leave current health above the cap.
            if (player.m_21223_() > player.m_21233_()) {
                player.m_21153_(player.m_21233_());
            }
        }
        set(player.m_21051_(Attributes.f_22279_), SPEED, "PathCraft speed",
                c.speedMultiplier() - 1.0, AttributeModifier.Operation.MULTIPLY_BASE);
        set(player.m_21051_(ForgeMod.SWIM_SPEED.get()), SWIM, "PathCraft swim speed",
                SkillService.rate(c, "pathcraft:athletics",
                        "pathcraft:swim_speed") * (1.0 + c.featuresOfType("pathcraft:swim_bonus")
                        .mapToDouble(f -> f.number("value", 0.0)).sum()) - 1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        applyBody(player, c);
        applyFlight(player, c);
        applySpellArmor(player, c);
        sendRates(player, c);
        set(player.m_21051_(Attributes.f_22283_), ATTACK_SPEED, "PathCraft attack speed",
                Progression.attackSpeedBonus(c.core().bab()),
                AttributeModifier.Operation.MULTIPLY_BASE);
        // Vital Strike slows attacks while it is toggled on.
        set(player.m_21051_(Attributes.f_22283_), VITAL_SPEED, "Vital Strike",
                VitalStrike.speedChange(VitalStrike.multiplier(c,
                        CharacterEvents.of(player).toggled("vital_strike"))),
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /** Sends the player's mining and woodcutting rates to the client. */
    public static void sendRates(ServerPlayer player, CompiledCharacter c) {
        // The third value is the team crew mining factor, sent alongside the two skill rates in
        // one packet.
        PathCraftNetwork.sendRates(player, new SyncRatesPacket(
                (float) SkillService.rate(c, "pathcraft:profession_mining",
                        "pathcraft:break_speed"),
                (float) SkillService.rate(c, "pathcraft:profession_woodcutting",
                        "pathcraft:break_speed"),
                (float) TeamCrews.miningFactor(player)));
    }

    /**
     * Spell armor is the armor class the sheet grants beyond what worn armor already
     * gives, turned into armor points (four per point of AC).
     */
    private static void applySpellArmor(ServerPlayer player, CompiledCharacter c) {
        // Worn armor points and toughness are first turned into the armor class they already give.
        int worn = ArmorClass.fromArmor(c.armor().armorPoints(),
                c.armor().armorToughness());
        // Only the surplus counts; with a sheet AC of 5 over 3 from armor, extra is 2 and the
        // modifier adds 8 points, while armor worth more than the sheet clamps to 0 and leaves no
        // modifier.
        int extra = Math.max(0, c.core().armorAc() - worn);
        set(player.m_21051_(Attributes.f_22284_), SPELL_ARMOR, "PathCraft spell armor",
                extra * 4.0, AttributeModifier.Operation.ADDITION);
    }

    /** The spell-armor points PathCraft added to a player. */
    static double spellArmorPoints(Player player) {
        // Reads back the SPELL_ARMOR modifier and gives 0.0 when the attribute or the modifier is
        // missing.
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        AttributeModifier modifier = armor == null ? null : armor.m_22111_(SPELL_ARMOR);
        return modifier == null ? 0.0 : modifier.m_22218_();
    }

    /**
     * Grants flight while the character has a flight feature and revokes it otherwise.
     * Creative and spectator players are left alone.
     */
    private static void applyFlight(ServerPlayer player, CompiledCharacter c) {
        if (player.m_7500_()
                || player.m_5833_()) {
            return;
        }
        // Any one flight feature is enough to fly.
        boolean flies = c.featuresOfType("pathcraft:flight").findAny().isPresent();
        // Abilities are touched only when the flag disagrees with the sheet, so repeated applies
        // send no update.
        if (player.m_150110_().f_35936_ != flies) {
            player.m_150110_().f_35936_ = flies;
            if (!flies) {
                player.m_150110_().f_35935_ = false;
                // On revocation a second ability flag is also cleared and the world time is stored
                // in persistent data under this key.
                player.getPersistentData().m_128356_("pathcraft:flight_ended",
                        player.m_9236_().m_46467_());
            }
            player.m_6885_();
        }
    }

    /** Whether the character's race is small. */
    public static boolean isSmall(CompiledCharacter c) {
        // A character with no race, or a race id missing from the data, counts as not small.
        return c.raceId() != null && PathCraftData.characters().race(c.raceId())
                .map(RaceDef::small).orElse(false);
    }

    private static void applyBody(ServerPlayer player, CompiledCharacter c) {
        // Each modifier is written with 0.0 for non-small characters, which makes set remove any
        // leftover one.
        boolean small = isSmall(c);
        // Small characters get shorter reach and deal less damage.
        set(player.m_21051_(ForgeMod.ENTITY_REACH.get()), SMALL_REACH,
                "PathCraft small reach", small ? -0.5 : 0.0,
                AttributeModifier.Operation.ADDITION);
        set(player.m_21051_(ForgeMod.BLOCK_REACH.get()), SMALL_BLOCK_REACH,
                "PathCraft small block reach", small ? -0.5 : 0.0,
                AttributeModifier.Operation.ADDITION);
        set(player.m_21051_(Attributes.f_22281_), SMALL_DAMAGE,
                "PathCraft small damage", small ? -BodyScale.SMALL_DAMAGE_LOSS : 0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);

        double body = small ? BodyScale.SMALL : 1.0;
        // The hitbox follows the body scale only when the small-hitbox config is on; otherwise it
        // stays at 1.0.
        double hitbox = small && PathCraftConfig.SMALL_HITBOX.get() ? body : 1.0;
        AttributeInstance bodyAttribute = player.m_21051_(PathCraftAttributes.BODY_SCALE.get());
        AttributeInstance hitboxAttribute = player.m_21051_(PathCraftAttributes.HITBOX_SCALE.get());
        // Returns early when either attribute is missing or both already hold the target values,
        // so the final call runs only when a scale actually changed.
        if (bodyAttribute == null || hitboxAttribute == null
                || (bodyAttribute.m_22115_() == body
                && hitboxAttribute.m_22115_() == hitbox)) return;
        bodyAttribute.m_22100_(body);
        hitboxAttribute.m_22100_(hitbox);
        player.m_6210_();
    }

    /** Heals by the given amount, capped at max health. */
    public static void healBy(ServerPlayer player, double amount) {
        // A zero or negative amount does nothing.
        if (amount > 0) player.m_21153_((float) Math.min(player.m_21233_(),
                player.m_21223_() + amount));
    }

    private static void set(AttributeInstance instance, UUID id, String name, double value,
                            AttributeModifier.Operation operation) {
        // A player without this attribute is skipped silently.
        if (instance == null) return;
        AttributeModifier existing = instance.m_22111_(id);
        if (existing != null) {
            // An identical amount and operation means nothing to do; any difference removes the
            // old modifier before a new one is added.
            if (existing.m_22218_() == value && existing.m_22217_() == operation) return;
            instance.m_22120_(id);
        }
        // Values within 1e-9 of zero leave no modifier at all, so a speed multiplier of exactly
        // 1.0 gives 1.0 - 1.0 = 0 and the speed attribute is left clean.
        if (Math.abs(value) > 1.0e-9) {
            instance.m_22118_(new AttributeModifier(id, name, value, operation));
        }
    }

    /** The amount PathCraft currently applies on an attribute; 0 when absent. */
    public static double modifierAmount(ServerPlayer player, Attribute attribute,
                                        String which) {
        AttributeInstance instance = player.m_21051_(attribute);
        // The name is passed through id, so it must be the short name used in this class, such as
        // "health" or "swim".
        AttributeModifier modifier = instance == null ? null : instance.m_22111_(id(which));
        return modifier == null ? 0 : modifier.m_22218_();
    }

    private CharacterEffects() {
    }
}
