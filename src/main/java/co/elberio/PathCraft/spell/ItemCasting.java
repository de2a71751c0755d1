package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.item.SpellStaffItem;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.SkillChecks;
import co.elberio.PathCraft.skills.Fortune;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;

/**
 * Casting spells from items: whether a player may use a device, which potions a
 * spell fits, and firing an item's spell.
 */
public final class ItemCasting {
    public static final String UMD = "pathcraft:use_magic_device";

    /** The verdict on using the device. */
    public record Use(boolean allowed, int spellLevel, int abilityModifier, int extraTicks,
                      String refusal, int umdBonus, int umdDc) {
        static Use refused(String key, int bonus, int dc) {
            return new Use(false, 0, 0, 0, key, bonus, dc);
        }
    }

    /**
     * An empty stack never matches a staff, so reliable_staff cannot apply through this overload.
     */
    public static Use check(ServerPlayer player, SpellDef spell, int casterLevel) {
        return check(player, spell, casterLevel, ItemStack.f_41583_);
    }

    public static Use check(ServerPlayer player, SpellDef spell, int casterLevel,
                            ItemStack item) {
        CompiledCharacter c = CharacterService.compiled(player);
        // a class that lists the spell uses its own modifier and spell level
        for (SpellService.Caster caster : SpellService.casters(player)) {
            // The first class that lists the spell wins: allowed without a roll, with no extra
            // ticks and zero UMD fields.
            if (spell.levels().get(caster.classId()) != null) {
                int modifier = Abilities
                        .modifier(CharacterRules.abilityScore(c, caster.casting().ability()));
                return new Use(true, spell.levels().get(caster.classId()), modifier, 0, "", 0, 0);
            }
        }
        // The lowest level among the listing classes, or 0 when none lists it.
        int lowest = spell.levels().values().stream().mapToInt(Integer::intValue).min().orElse(0);
        // Caster level 5 gives DC 25, or 20 with activate_blind.
        int dc = 20 + casterLevel - (c.featuresOfType("pathcraft:activate_blind").findAny().isPresent() ? 5 : 0);
        double bonus = c.skillBonus(UMD);
        // emulate_ability: Charisma (never below 0) stands in for a caster's modifier
        int modifier = c.featuresOfType("pathcraft:emulate_ability").findAny().isPresent()
                ? Math.max(0, Abilities.modifier(
                        CharacterRules.abilityScore(c, Ability.CHA))) : 0;
        // reliable_staff: a staff works without a roll when a roll of 20 would succeed
        if (item.m_41720_() instanceof SpellStaffItem && bonus + 20 >= dc
                && c.featuresOfType("pathcraft:reliable_staff").findAny().isPresent())
            return new Use(true, lowest, modifier, 0, "", (int) bonus, dc);
        // The verdict truncates the bonus to an int, so 7.5 is reported as 7.
        SkillChecks.Result check = Fortune.check(
                player, bonus, dc, threatened(player), false);
        // The switch covers every outcome; TAKE_20 adds the channel time, so 2.5 seconds means 50
        // extra ticks.
        return switch (check.outcome()) {
            case TAKE_10 -> new Use(true, lowest, modifier, 0, "", (int) bonus, dc);
            case TAKE_20_BLOCKED -> Use.refused("pathcraft.item.threatened", (int) bonus, dc);
            case IMPOSSIBLE -> Use.refused("pathcraft.item.cannot_use", (int) bonus, dc);
            case TAKE_20 -> new Use(true, lowest, modifier,
                    (int) Math.round(check.channelSeconds() * 20), "", (int) bonus, dc);
        };
    }

    /** Whether this spell fits a potion at this level: at most the cap, and either a
     *  single-target heal that is not negative energy, or a buff, cure or grant. */
    public static final int POTION_MAX_SPELL_LEVEL = 3;

    /**
     * Uses the default cap of 3.
     */
    public static boolean potionable(SpellDef spell, int spellLevel) {
        return potionable(spell, spellLevel, POTION_MAX_SPELL_LEVEL);
    }

    public static boolean potionable(SpellDef spell, int spellLevel, int cap) {
        // A level above the cap is refused before the effect type is checked.
        if (spellLevel > cap) return false;
        String type = spell.effect().type();
        // A heal qualifies only with a radius that is absent or at most 0, and an energy other
        // than "negative"; a missing energy counts as positive.
        if (type.equals("pathcraft:heal"))
            return spell.effect().number("radius_blocks", 0) <= 0
                    && !spell.effect().string("energy").orElse("positive").equals("negative");
        return type.equals("pathcraft:buff") || type.equals("pathcraft:cure")
                || type.equals("pathcraft:grant_effect") || type.equals("pathcraft:grant_marker");
    }

    /** Drinking: the spell acts at its lowest level, on the drinker alone. */
    public static boolean drink(ServerPlayer player, String spellId, int casterLevel) {
        SpellDef spell = SpellService.spell(spellId);
        if (spell == null) return false;
        int level = spell.levels().values().stream().mapToInt(Integer::intValue).min().orElse(0);
        // A static flag that confines targeting to the drinker during apply; finally resets it
        // even if apply throws.
        SpellTargeting.selfOnly = true;
        try {
            return SpellEffects.apply(new SpellEffects.Context(
                    player, spell, casterLevel, level, CharacterService.compiled(player), 1.0));
        } finally {
            SpellTargeting.selfOnly = false;
        }
    }

    /** Fires the spell at its lowest level. */
    public static boolean invoke(ServerPlayer player, String spellId, int casterLevel) {
        SpellDef spell = SpellService.spell(spellId);
        if (spell == null) return false;
        int level = spell.levels().values().stream().mapToInt(Integer::intValue).min().orElse(0);
        return SpellEffects.apply(new SpellEffects.Context(
                player, spell, casterLevel, level, CharacterService.compiled(player), 1.0));
    }

    /** Every Nth use of the item is free, counted on the item; false when no feature grants it. */
    public static boolean freeCharge(ServerPlayer player, ItemStack item) {
        // The smallest "every" above 1 among the features wins; values of 0 or 1 are ignored.
        int every = CharacterService.compiled(player).featuresOfType("pathcraft:free_charge")
                .mapToInt(f -> f.integer("every", 0)).filter(n -> n > 1).min().orElse(0);
        if (every == 0) return false;
        // With every = 3, uses 1 and 2 are stored, and the third resets the count to 0 and is
        // free.
        int used = item.m_41784_().m_128451_("pathcraft_uses") + 1;
        if (used >= every) { item.m_41784_().m_128405_("pathcraft_uses", 0); return true; }
        item.m_41784_().m_128405_("pathcraft_uses", used);
        return false;
    }

    /** Hurt in the last 100 ticks, or targeted by a live enemy within 8 blocks. */
    public static boolean threatened(ServerPlayer player) {
        // The > 0 guard keeps a zero value from counting as a recent hurt.
        return (player.m_21213_() > 0 && player.f_19797_ - player.m_21213_() < 100)
                || !player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(8),
                        m -> m instanceof Enemy && m.m_5448_() == player && m.m_6084_())
                .isEmpty();
    }

    private ItemCasting() {}
}
