package co.elberio.PathCraft.rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A commoner-style character sheet of derived numbers, printed by lines.
 */
public record StatBlock(
        int level,
        int strength,
        int dexterity,
        int constitution,
        int intelligence,
        int wisdom,
        int charisma,
        double maxHealth,
        int bab,
        int fortitude,
        int reflex,
        int will,
        int armorAc,
        double ac,
        double meleeAttack,
        double rangedAttack,
        double cmb,
        double cmd) {

    /** The sheet of a level N commoner: every ability 10, d6 hit dice, half BAB,
     *  poor saves, and AC from the given armor points and toughness. */
    public static StatBlock commoner(int level, double armorPoints, double armorToughness) {
        // Levels below 1 are raised to 1.
        int lvl = Math.max(1, level);
        int str = 10, dex = 10, con = 10;
        int sMod = Abilities.modifier(str), dMod = Abilities.modifier(dex), cMod = Abilities.modifier(con);

        int bab = Progression.Bab.HALF.at(lvl);
        int poor = Progression.Save.POOR.at(lvl);
        int armorAc = ArmorClass.fromArmor(armorPoints, armorToughness);
        double ac = ArmorClass.total(armorAc, 0, dMod, Integer.MAX_VALUE,
                0, 0, 0, 0, 0);

        // Arguments follow the record's component order, with INT, WIS and CHA fixed at 10.
        return new StatBlock(
                lvl, str, dex, con, 10, 10, 10,
                Health.maxHealth(HitDie.D6, lvl, cMod),
                bab,
                poor + cMod, poor + dMod, poor + Abilities.modifier(10), // Fort, Ref, Will
                armorAc, ac,
                bab + sMod, bab + dMod, // melee = BAB+Str, ranged = BAB+Dex
                bab + sMod, 10 + bab + sMod + dMod); // CMB = BAB+Str, CMD = 10+BAB+Str+Dex
    }

    /** The profile block, described as a commoner. */
    public List<String> lines(String name) {
        return lines(name, "Commoner");
    }

    /** The profile block as text lines. */
    public List<String> lines(String name, String what) {
        List<String> out = new ArrayList<>();
        // Locale.ROOT keeps digits and separators independent of the user's locale.
        out.add(String.format(Locale.ROOT, "%s: level %d %s", name, level, what));
        out.add(String.format(Locale.ROOT,
                "  abilities  STR %d  DEX %d  CON %d  INT %d  WIS %d  CHA %d",
                strength, dexterity, constitution, intelligence, wisdom, charisma));
        out.add(String.format(Locale.ROOT, "  health     %s", trim(maxHealth)));
        out.add(String.format(Locale.ROOT, "  BAB        +%d   melee %s%s   ranged %s%s", bab,
                meleeAttack < 0 ? "" : "+", trim(meleeAttack), rangedAttack < 0 ? "" : "+", trim(rangedAttack)));
        // %+d prints the sign of each save itself.
        out.add(String.format(Locale.ROOT, "  saves      Fort %+d   Ref %+d   Will %+d",
                fortitude, reflex, will));
        out.add(String.format(Locale.ROOT, "  AC         %s   (armor %+d)", trim(ac), armorAc));
        out.add(String.format(Locale.ROOT, "  CMB %s   CMD %s", trim(cmb), trim(cmd)));
        return out;
    }

    /** Drop a trailing {@code .0} but keep a genuine fraction to two decimals. */
    private static String trim(double v) {
        // 12.0 prints as "12", and 12.345 prints as "12.35".
        return v == Math.rint(v) ? Long.toString((long) v)
                : String.format(Locale.ROOT, "%.2f", v);
    }
}
