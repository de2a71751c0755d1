package co.elberio.PathCraft.trade;

import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.item.Masterwork;
import co.elberio.PathCraft.item.ScrollItem;
import co.elberio.PathCraft.item.SpellPotionItem;
import co.elberio.PathCraft.item.SpellWandItem;
import co.elberio.PathCraft.item.WondrousItem;
import co.elberio.PathCraft.loot.MagicLoot;
import co.elberio.PathCraft.model.SageListingDef;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.spell.SpellItemData;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** The Sage's two slots per tier. Each slot is a weighted pool of listings taken from the
 *  loaded data; the listing's {@code sells} decides what is printed. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class SageTrades {

    /** Price multiplier of every Sage offer. */
    private static final float PRICE_MULTIPLIER = 0.05f;

    /** One slot of one tier, rolled by weight from whatever the data currently holds. A
     *  failing roll offers nothing rather than throwing. */
    static VillagerTrades.ItemListing slot(final int tier, final int slot) {
        // Candidates are read each time an offer is rolled, not when the listing is built, so
        // reloaded data changes later offers.
        return (trader, random) -> {
            final List<SageListingDef> candidates = PathCraftData.sageListings().stream()
                    .filter(l -> l.tier() == tier && l.slot() == slot)
                    .toList();

            // No candidates, or weights summing to zero or less, means the slot offers nothing.
            final int total = candidates.stream().mapToInt(SageListingDef::weight).sum();
            if (total <= 0) return null; // No listing for this slot.

            // With weights 3 and 1 (total 4), rolls 0 to 2 pick the first listing and a roll of 3
            // picks the second.
            int roll = random.m_188503_(total);
            for (final SageListingDef listing : candidates) {
                roll -= listing.weight();
                if (roll < 0) {
                    return offer(listing, random).orElse(null);
                }
            }
            // Reached only when some weights are negative, so the running subtraction never drops
            // below zero.
            return null;
        };
    }

    /** One listing, resolved against the registries. Empty if any item it names does not
     *  exist or its {@code sells} yields nothing. */
    public static Optional<MerchantOffer> offer(final SageListingDef listing, final RandomSource random) {
        final Optional<ItemStack> cost = stack(listing.price());
        // A second price of none becomes the empty stack, making a one-payment offer. A second
        // item that is named but unknown drops the whole offer.
        final Optional<ItemStack> second = listing.second().isNone()
                ? Optional.of(ItemStack.f_41583_) : stack(listing.second());
        if (cost.isEmpty() || second.isEmpty()) return Optional.empty();

        // The output is only rolled once both prices resolve.
        return SageTrades.make(listing.sells(), random).map(result -> new MerchantOffer(
                cost.get(), second.get(), result,
                listing.maxUses(), listing.xp(), PRICE_MULTIPLIER));
    }

    private static Optional<ItemStack> stack(final SageListingDef.Price price) {
        return item(price.item()).map(item -> new ItemStack(item, price.count()));
    }

    /** An id that does not parse or names no registered item yields empty rather than
     *  throwing. */
    private static Optional<Item> item(final String id) {
        final ResourceLocation key = ResourceLocation.m_135820_(id);
        return key != null && ForgeRegistries.ITEMS.containsKey(key)
                ? Optional.ofNullable(ForgeRegistries.ITEMS.getValue(key))
                : Optional.empty();
    }

    /** One output, by the type of {@code sells}. Empty means the roll named something that
     *  does not exist, or the type is unknown: the caller sells nothing. */
    public static Optional<ItemStack> make(final SageListingDef.Sells sells, final RandomSource random) {
        final JsonObject p = sells.params();
        return switch (sells.type()) {

            case "masterwork" -> {
                // One id is chosen uniformly from "items"; an unknown id sells nothing.
                final JsonArray ids = p.getAsJsonArray("items");
                yield item(ids.get(random.m_188503_(ids.size())).getAsString())
                        .map(item -> {
                            final ItemStack stack = new ItemStack(item);
                            Masterwork.mark(stack);
                            return stack;
                        });
            }

            // A named "spell" takes precedence over a level range. Only the ranged form is lifted
            // to the minimum caster level.
            case "scroll" -> p.has("spell")
                    ? spell(p, ScrollItem::of)
                    : between(p, random).map(s -> ScrollItem.of(s.id(),
                            // Never below the minimum caster level for the spell's level.
                            Math.max(integer(p, "caster_level", 1),
                                    MagicLoot.minCasterLevel(MagicLoot.level(s)))));

            case "potion" -> spell(p, SpellPotionItem::of);

            case "wand" -> between(p, random).map(s -> {
                // Caster level defaults to 1 and charges default to 10.
                final ItemStack wand = SpellWandItem.of(s.id(), integer(p, "caster_level", 1));
                SpellItemData.write(wand, s.id(), integer(p, "caster_level", 1), integer(p, "charges", 10));
                return wand;
            });

            case "wondrous" -> {
                // The kind is uniform over all kinds; only "bonus" is read, defaulting to 1.
                final WondrousItem.Kind[] kinds = WondrousItem.Kind.values();
                yield Optional.of(WondrousItem.of(
                        kinds[random.m_188503_(kinds.length)], integer(p, "bonus", 1)));
            }

            case "book" -> {
                // An unparsable id or an unregistered enchantment sells nothing. The level
                // defaults to 1.
                final ResourceLocation id = ResourceLocation.m_135820_(p.get("enchantment").getAsString());
                final Enchantment enchantment = id == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(id);
                yield enchantment == null ? Optional.empty()
                        : Optional.of(EnchantedBookItem.m_41161_(
                                new EnchantmentInstance(enchantment, integer(p, "level", 1))));
            }

            // A pool picks one of its entries at random and makes that.
            case "pool" -> sells.from().isEmpty()
                    ? Optional.empty()
                    : make(sells.from().get(random.m_188503_(sells.from().size())), random);

            // Count defaults to 1.
            case "item" -> item(p.get("item").getAsString())
                    .map(item -> new ItemStack(item, p.has("count") ? p.get("count").getAsInt() : 1));

            // Unknown types sell nothing instead of failing the trade.
            default -> Optional.empty();
        };
    }

    /**
     * A missing key gives the default; a present key must hold a number.
     */
    private static int integer(final JsonObject p, final String key, final int otherwise) {
        return p.has(key) ? p.get(key).getAsInt() : otherwise;
    }

    private static Optional<ItemStack> spell(final JsonObject p, final BiFunction<String, Integer, ItemStack> of) {
        return PathCraftData.characters().spell(p.get("spell").getAsString())
                .map(s -> of.apply(s.id(), integer(p, "caster_level", 1)));
    }

    private static Optional<SpellDef> between(final JsonObject p, final RandomSource random) {
        return MagicLoot.spellBetween(p.get("min_level").getAsInt(), p.get("max_level").getAsInt(), random, false);
    }

    @SubscribeEvent
    public static void onTrades(final VillagerTradesEvent event) {
        // Only the Sage's trade lists are touched.
        if (event.getType() != PathCraftTrades.SAGE.get()) return;
        // Tiers 1 to 5, two slots each. Every slot rolls on its own each time an offer is
        // generated.
        for (int tier = 1; tier <= SageListingDef.TIERS; tier++) {
            for (int slot = 0; slot < SageListingDef.SLOTS; slot++) {
                event.getTrades().get(tier).add(slot(tier, slot));
            }
        }
    }

    private SageTrades() {}
}
