package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.item.Enhancement;
import co.elberio.PathCraft.item.ItemAbilities;
import co.elberio.PathCraft.item.Masterwork;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.rules.Identification;
import co.elberio.PathCraft.spell.SpellItemData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;

/**
 * Spellcraft identification of magical items.
 *
 * DC: 10 flat + per enchantment (level + 5 if cursed) + 3 per special ability + 5 if a
 * spell is stored.
 *
 * Fact tiers: below 0 nothing is learned (unless the enchantments are read at a glance),
 * 0 = enchantments and curses, 1 = special abilities and make, 2 = stored spell, caster
 * level and charges.
 */
public final class ItemStudy {
  /** Look range, in blocks. */
  public static final double RANGE = 12.0;

  private ItemStudy() {}

  /** Holds something worth reading: enchanted, special abilities, a stored spell, masterwork
      or an enhancement. */
  public static boolean magical(ItemStack stack) {
    // An empty stack is never magical, whatever its other data says.
    return !stack.m_41619_() && (stack.m_41793_()
        || stack.m_150930_(Items.f_42690_)
        || !ItemAbilities.ids(stack).isEmpty()
        || SpellItemData.of(stack).isPresent()
        || Masterwork.is(stack)
        || Enhancement.of(stack) > 0);
  }

  /** Identification DC of the stack. */
  public static int dc(ItemStack stack) {
    // Example: Sharpness III, a level-1 curse, one special ability and a stored spell give 10 + 3
    // + (1 + 5) + 3 + 5 = 27.
    int dc = 10;
    for (Map.Entry<Enchantment, Integer> e : EnchantmentHelper.m_44831_(stack).entrySet()) {
      dc += e.getValue() + (e.getKey().m_6589_() ? 5 : 0);
    }
    dc += 3 * ItemAbilities.ids(stack).size();
    if (SpellItemData.of(stack).isPresent()) dc += 5;
    return dc;
  }

  /** The held item if magical; with a glance, otherwise the visible magical item in range
      closest to the player's line of sight. */
  static Optional<ItemStack> subject(ServerPlayer player, boolean glance) {
    // A magical held item wins even when a glance could pick one off the ground.
    if (magical(player.m_21205_())) return Optional.of(player.m_21205_());
    if (!glance) return Optional.empty();
    var eye = player.m_146892_();
    var look = player.m_20252_(1);
    ItemEntity best = null;
    // Each better match raises the threshold, so the item nearest the line of sight wins.
    double bestAngle = 0.9; // ~25 degree cone
    // The search box is a cube; the distance and line-of-sight checks below trim it to visible
    // items within a sphere.
    for (ItemEntity item : player.m_9236_().m_6443_(ItemEntity.class,
        player.m_20191_().m_82400_(RANGE),
        e -> magical(e.m_32055_()))) {
      var to = item.m_20191_().m_82399_().m_82546_(eye);
      if (to.m_82553_() > RANGE || !player.m_142582_(item)) continue;
      // Both vectors are unit length, so the dot product is the cosine of the angle off the line
      // of sight.
      double angle = to.m_82541_().m_82526_(look);
      if (angle > bestAngle) { best = item; bestAngle = angle; }
    }
    return best == null ? Optional.empty() : Optional.of(best.m_32055_());
  }

  public static List<String> lines(ServerPlayer player) {
    CompiledCharacter c = CharacterService.compiled(player);
    boolean glance = c.featuresOfType("pathcraft:read_enchantments").findAny().isPresent();
    Optional<ItemStack> subject = subject(player, glance);
    if (subject.isEmpty()) return List.of();
    ItemStack stack = subject.get();
    // Spellcraft bonus plus skill bonuses that apply to identifying items.
    double bonus = c.skillBonus("pathcraft:spellcraft")
        + c.featuresOfType("pathcraft:skill_bonus")
            .filter(f -> f.string("skill").filter("pathcraft:spellcraft"::equals).isPresent()
                && f.string("condition").filter("identify_items"::equals).isPresent())
            .mapToDouble(f -> f.number("value", 0.0)).sum();
    int dc = dc(stack);
    int facts = Identification.facts(bonus, dc);
    String name = stack.m_41786_().getString();
    List<String> lines = new ArrayList<>();
    Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(stack);
    // Below tier 0 a glance still reads the enchantments, but only if there are any.
    if (facts < 0 && !(glance && !enchantments.isEmpty())) {
      return List.of("You study " + name + " and cannot make out its magic."
          + " (Spellcraft " + signed(bonus) + ")");
    }
    lines.add(name + "   [Spellcraft " + signed(bonus) + " against " + dc
        + (glance ? ", the enchantments at a glance" : "") + "]");
    // With a glance the enchantments are listed even when the roll falls short of tier 0.
    if (facts >= 0 || glance) {
      if (enchantments.isEmpty()) lines.add("  No enchantments.");
      enchantments.forEach((enchantment, power) ->
          lines.add("  " + enchantment.m_44700_(power).getString()
              + (enchantment.m_6589_() ? " (a curse)" : "")));
    }
    if (facts >= 1) {
      List<String> abilities = ItemAbilities.ids(stack).stream()
          .map(ItemStudy::readable).toList();
      lines.add("  Special abilities: " + (abilities.isEmpty() ? "none" : String.join(", ", abilities)));
      int enhancement = Enhancement.of(stack);
      lines.add("  " + (Masterwork.is(stack) ? "Masterwork" : "Ordinary make")
          + (enhancement > 0 ? ", enhancement +" + enhancement : ""));
    }
    if (facts >= 2) {
      Optional<SpellItemData> spell = SpellItemData.of(stack);
      if (spell.isPresent()) {
        // A negative charge count marks a single-use item.
        String charges = spell.get().charges() < 0 ? "one casting"
            : spell.get().charges() + " charges";
        lines.add("  Holds " + SpellItemData.name(spell.get().spell()).getString()
            + " at caster level " + spell.get().casterLevel() + ", " + charges);
      }
    }
    // Tier 2 is the highest, so below it there is always more to learn.
    if (facts < 2) lines.add("  (More to learn with a better bonus.)");
    return lines;
  }

  /** Turns a namespaced id into a capitalised name with spaces. */
  private static String readable(String id) {
    // Example: "mod:flaming_burst" becomes "Flaming burst". An id without a colon keeps its whole
    // text.
    String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
    String spaced = path.replace('_', ' ');
    return spaced.isEmpty() ? spaced
        : spaced.substring(0, 1).toUpperCase(Locale.ROOT) + spaced.substring(1);
  }

  private static String signed(double v) {
    // Whole values drop the decimals: 2.0 shows "+2" and -3.0 shows "-3". Others keep one decimal:
    // 1.5 shows "+1.5".
    return (v >= 0 ? "+" : "") + (v == Math.rint(v) ? String.valueOf((int) v) : String.format(Locale.ROOT, "%.1f", v));
  }
}
