package co.elberio.PathCraft.alchemy;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.AlchemyRecipeDef;
import co.elberio.PathCraft.rules.SkillChecks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The lab's rules of work, kept off the block entity so both the screen
 * (which lists the options it can offer) and the server (which checks and
 * consumes when one is chosen) read the same answer to "what can be brewed".
 */
public final class AlchemyLogic {

    public static final String SKILL = "pathcraft:craft_alchemy";

    /** Why a brew could not start, with its translation key. */
    public enum Refusal {
        UNSKILLED("pathcraft.alchemy.unskilled"),
        NOT_YOURS("pathcraft.alchemy.not_yours"),
        MISSING("pathcraft.alchemy.missing");

        private final String key;

        Refusal(final String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }
    }

    private AlchemyLogic() {
    }

    /** The item an id names, or null when the id does not parse or no loaded mod registers it
     *  (the registry itself would answer air). */
    public static Item item(final String id) {
        final ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null || !ForgeRegistries.ITEMS.containsKey(key) ? null : ForgeRegistries.ITEMS.getValue(key);
    }

    /** One button in the lab's menu. */
    public record Option(AlchemyRecipeDef recipe, Component label) {
    }

    /** Every recipe whose result item exists, labelled with count and item name. */
    public static List<Option> options() {
        final List<Option> out = new ArrayList<>();
        for (final AlchemyRecipeDef recipe : PathCraftData.alchemyRecipes()) {
            // An id that does not parse or names no registered item gives null, and the recipe is
            // skipped.
            final Item item = item(recipe.result());
            if (item == null) {
                continue; // a recipe for a mod that isn't loaded has nothing to offer
            }
            out.add(new Option(recipe, Component.m_237110_("pathcraft.alchemy.make",
                    recipe.count(), new ItemStack(item).m_41786_())));
        }
        return out;
    }

    /** Why a recipe cannot be made right now; empty when it can. Checked
     *  before anything is taken: the recipe's required feature, a Craft
     *  (alchemy) check against its DC, then the ingredients in the slots. */
    public static Optional<Refusal> refusal(final Player brewer,
            final AlchemyRecipeDef recipe, final Container slots) {
        // An empty requires string means no feature is needed. The first failing check (feature,
        // then skill, then ingredients) is the one returned.
        if (!recipe.requires().isEmpty()
                && CharacterService.compiled(brewer)
                        .featuresOfType(recipe.requires()).findAny().isEmpty()) {
            return Optional.of(Refusal.NOT_YOURS);
        }
        if (!SkillChecks.check(
                CharacterService.compiled(brewer)
                        .skillBonus(SKILL), recipe.dc(), false, true).succeeds()) {
            return Optional.of(Refusal.UNSKILLED);
        }
        for (final AlchemyRecipeDef.Ingredient ingredient : recipe.ingredients()) {
            // Each ingredient is counted over all slots on its own, against the brewer's reduced
            // need.
            if (count(slots, ingredient.item()) < need(brewer, recipe, ingredient)) {
                return Optional.of(Refusal.MISSING);
            }
        }
        return Optional.empty();
    }

    /** Results whose ingredients the {@code pathcraft:cheap_holy_water} feature halves. */
    private static final Set<String> WATERS =
            Set.of("pathcraft:holy_water", "pathcraft:unholy_water");

    /** How many of an ingredient this brew takes: half, rounded up, for holy
     *  or unholy water when the brewer has {@code pathcraft:cheap_holy_water}. */
    public static int need(final Player brewer, final AlchemyRecipeDef recipe,
            final AlchemyRecipeDef.Ingredient ingredient) {
        final boolean savings = brewer != null
                && WATERS.contains(recipe.result())
                && CharacterService.compiled(brewer)
                        .featuresOfType("pathcraft:cheap_holy_water").findAny().isPresent();
        // Rounds up: 1 stays 1, 3 becomes 2 and 4 becomes 2.
        return savings ? (ingredient.count() + 1) / 2 : ingredient.count();
    }

    /** Total count of an ingredient spec (`minecraft:x` or `#tag`) in the slots. */
    public static int count(final Container slots, final String spec) {
        int n = 0;
        for (int i = 0; i < slots.m_6643_(); i++) {
            if (matches(slots.m_8020_(i), spec)) {
                n += slots.m_8020_(i).m_41613_();
            }
        }
        return n;
    }

    public static boolean matches(final ItemStack stack, final String spec) {
        if (stack.m_41619_()) {
            return false;
        }
        // A leading # means an item tag. A tag id that does not parse never matches.
        if (spec.startsWith("#")) {
            final ResourceLocation tag = ResourceLocation.m_135820_(spec.substring(1));
            return tag != null && stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, tag));
        }
        final ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.toString().equals(spec);
    }

    /**
     * Take a recipe's ingredients from the slots; nothing else is touched.
     * Call only after {@link #count} says each is there.
     */
    public static void consume(final Container slots, final AlchemyRecipeDef recipe) {
        // A null brewer gets no savings, so the full counts are taken.
        consume(null, slots, recipe);
    }

    /** Same, taking only what {@link #need} says this brewer owes. */
    public static void consume(final Player brewer, final Container slots,
            final AlchemyRecipeDef recipe) {
        for (final AlchemyRecipeDef.Ingredient ingredient : recipe.ingredients()) {
            int left = need(brewer, recipe, ingredient);
            // Takes from the lowest slots first, stopping once the need is met. If the slots fall
            // short, it takes what is there.
            for (int i = 0; i < slots.m_6643_() && left > 0; i++) {
                final ItemStack s = slots.m_8020_(i);
                if (matches(s, ingredient.item())) {
                    final int take = Math.min(left, s.m_41613_());
                    s.m_41774_(take);
                    left -= take;
                }
            }
        }
        // Shrinking stacks in place does not notify the container, so it is marked changed once
        // here.
        slots.m_6596_();
    }

    /** The result stack, or empty when the item does not exist. */
    public static ItemStack result(final AlchemyRecipeDef recipe) {
        final Item item = item(recipe.result());
        // An id that does not parse or is not registered gives the empty stack rather than null.
        return item == null ? ItemStack.f_41583_ : new ItemStack(item, recipe.count());
    }
}
