package co.elberio.PathCraft.enchanting;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.SyncOffersPacket;
import co.elberio.PathCraft.rules.EnchantTableRules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.enchanting.EnchantmentLevelSetEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Character features that act on the enchanting table. The offers are read from Minecraft's own
 * enchanting logic, using the menu's seed and the row costs.
 *
 * <ul>
 *   <li>{@code pathcraft:enchant_reveal} sends the offered enchantments to the player.</li>
 *   <li>{@code pathcraft:enchant_reroll} lets the player spend lapis for a new set of offers.</li>
 *   <li>{@code pathcraft:enchant_refund} gives lapis back when an enchantment is taken.</li>
 *   <li>{@code pathcraft:lock_enchant} keeps one enchantment on a row when that row is taken.</li>
 * </ul>
 *
 * <p>The arcanist's eye and deep reading change the row costs through
 * {@link EnchantmentLevelSetEvent} ({@link EnchantTableRules}).
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class EnchantTable {

    /** What the player's book may show, and what it may do. */
    public static final int REVEAL = 1, REROLL = 2, LOCK = 4;

    private static final int ROWS = 3;
    /** The menu data slot that holds the enchantment seed. */
    private static final int SEED_DATA_SLOT = 3;
    /**
     * Squared, to compare with squared distances without a square root.
     */
    private static final double REACH_SQUARED = 8.0 * 8.0;

    /** One enchantment within a row's offer. */
    public record Line(String enchantment, int level, boolean locked) {
    }

    /** One row, as {@link EnchantmentMenu#f_39446_} counts it. */
    public record Offer(int cost, List<Line> lines) {
        static final Offer NONE = new Offer(0, List.of());
    }

    /** A kept enchantment and the row that serves it. */
    public record Lock(int row, String enchantment, int level) {
    }

    /** An open enchanting table as one player sees it. */
    private static final class Watch {
        int containerId = -1;
        String signature = "";
        String itemKey = "";
        ItemStack item = ItemStack.f_41583_;
        int fuel;
        /** What the real table offered this container. */
        List<Offer> vanilla = List.of(Offer.NONE, Offer.NONE, Offer.NONE);
        Lock lock;
    }

    /**
     * Both maps are keyed by player UUID. Entries are removed on close, on logout, and when watch
     * finds no enchanting menu or no feature.
     */
    private static final Map<UUID, ServerPlayer> OPEN = new HashMap<>();
    private static final Map<UUID, Watch> WATCHES = new HashMap<>();

    private EnchantTable() {
    }

    // --- the arcanist's eye and the scholar's deep reading: level-set, replayed --------------

    @SubscribeEvent
    public static void onLevelSet(EnchantmentLevelSetEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ServerPlayer player = user(level, Vec3.m_82512_(event.getPos()));
        if (player == null || !(player.f_36096_ instanceof EnchantmentMenu menu)) {
            return;
        }
        CompiledCharacter c = CharacterService.compiled(player);
        int row = event.getEnchantRow();
        int cost = event.getEnchantLevel();

        Optional<FeatureSpec> eye = c.featuresOfType("pathcraft:arcanists_eye").findFirst();
        if (eye.isPresent()) {
            int classLevel = c.classLevels()
                          .getOrDefault(eye.get().string("class").orElse("pathcraft:wizard"), 0);
            int boosted = EnchantTableRules.power(event.getPower(),
                    EnchantTableRules.eyeBonus(classLevel, eye.get().number("bookshelf_power", 0.25)));
            // The replay runs only when the bonus actually raises the power; equal or lower power
            // leaves the cost as it is.
            if (boosted > event.getPower()) {
                // Replays the row's cost at the boosted power, keeping any change other handlers
                // already made to it.
                int replayed = costWith(menu.m_39493_(), row, boosted, event.getItem());
                // If no other handler touched the cost, the replayed value is used. Otherwise
                // their change is kept as a delta. For example, an original of 10, set to 12 by
                // another handler, with a replay of 14 gives 12 + 14 - 10 = 16, never below 0.
                cost = cost == event.getOriginalLevel()
                        ? replayed : Math.max(0, cost + replayed - event.getOriginalLevel());
            }
        }

        // Deep reading only affects the bottom row.
        Optional<FeatureSpec> deep = c.featuresOfType("pathcraft:deep_reading").findFirst();
        if (deep.isPresent() && row == 2) {
            cost = EnchantTableRules.deepReading(cost, deep.get().number("factor", 1.1),
                    deep.get().integer("max_level", EnchantTableRules.DEEP_READING_CAP));
        }
        event.setEnchantLevel(cost);
    }

    /** Re-draws a row's cost from the table's seed at the given power. */
    static int costWith(int seed, int row, int power, ItemStack stack) {
        RandomSource random = RandomSource.m_216335_(seed);
        int cost = 0;
        // Each row's cost is drawn in turn from the same random source, so the rows before the
        // asked one must be drawn first to leave it in the state the table had. Drawing only the
        // asked row would give a different number.
        for (int i = 0; i <= row; i++) {
            cost = EnchantmentHelper.m_220287_(random, i, power, stack);
        }
        // A row whose cost is below its 1-based index counts as disabled. For example, row 2 needs
        // at least 3 or it returns 0.
        return cost < row + 1 ? 0 : cost;
    }

    /** The nearest player within reach of the table who has an enchanting menu open. */
    private static ServerPlayer user(ServerLevel level, Vec3 table) {
        ServerPlayer best = null;
        // Starting at the squared reach means no player beyond 8 blocks is chosen. Players in
        // another level get the largest distance and are never chosen.
        double bestDistance = REACH_SQUARED;
        for (ServerPlayer player : OPEN.values()) {
            double distance = player.m_9236_() == level
                    ? player.m_20182_().m_82557_(table) : Double.MAX_VALUE;
            if (distance < bestDistance && player.f_36096_ instanceof EnchantmentMenu) {
                best = player;
                bestDistance = distance;
            }
        }
        return best;
    }

    // --- the live table -----------------------------------------------------------------

    @SubscribeEvent
    public static void onOpen(PlayerContainerEvent.Open event) {
        if (event.getEntity() instanceof ServerPlayer player
                && event.getContainer() instanceof EnchantmentMenu) {
            opened(player);
        }
    }

    public static void opened(ServerPlayer player) {
        OPEN.put(player.m_20148_(), player);
    }

    @SubscribeEvent
    public static void onClose(PlayerContainerEvent.Close event) {
        if (event.getEntity() instanceof ServerPlayer player
                && event.getContainer() instanceof EnchantmentMenu) {
            closed(player);
        }
    }

    public static void closed(ServerPlayer player) {
        OPEN.remove(player.m_20148_());
        WATCHES.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        OPEN.remove(event.getEntity().m_20148_());
        WATCHES.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player
                && OPEN.containsKey(player.m_20148_())) {
            watch(player);
        }
    }

    /** What this character's Paths do for this table at all — zero lets vanilla alone. */
    public static int flags(CompiledCharacter c) {
        // Bitmask of REVEAL (1), REROLL (2) and LOCK (4). For example, all three give 7.
        return (c.featuresOfType("pathcraft:enchant_reveal").findAny().isPresent() ? REVEAL : 0)
                | (c.featuresOfType("pathcraft:enchant_reroll").findAny().isPresent() ? REROLL : 0)
                | (c.featuresOfType("pathcraft:lock_enchant").findAny().isPresent() ? LOCK : 0);
    }

    /**
     * Reads the open table: detects a taken enchantment (applying the lock and the lapis refund),
     * and pushes the rows to the player whenever the offers change.
     */
    public static void watch(ServerPlayer player) {
        if (!(player.f_36096_ instanceof EnchantmentMenu menu)) {
            WATCHES.remove(player.m_20148_());
            return;
        }
        CompiledCharacter c = CharacterService.compiled(player);
        int flags = flags(c);
        // Every refund feature adds its lapis, 1 each by default. For example, two default
        // features refund 2.
        int refund = c.featuresOfType("pathcraft:enchant_refund")
                      .mapToInt(f -> f.integer("lapis", 1)).sum();
        // With no flags and no refund the watch is dropped and the table is left to vanilla.
        if (flags == 0 && refund == 0) {
            WATCHES.remove(player.m_20148_());
            return;
        }
        Watch w = WATCHES.computeIfAbsent(player.m_20148_(), k -> new Watch());
        // A different container id means a new table session, so earlier offers, lock and snapshot
        // are discarded.
        if (w.containerId != menu.f_38840_) {
            w = new Watch();
            w.containerId = menu.f_38840_;
            WATCHES.put(player.m_20148_(), w);
        }

        ItemStack item = menu.m_38853_(0).m_7993_();
        int fuel = menu.m_38853_(1).m_7993_().m_41613_();
        if (enchanted(w, item, fuel, player)) {
            afterEnchant(player, menu, w, item, refund, fuel);
            // The slot is re-read after the refund, so the stored fuel matches the slot and the
            // next spend is measured from it.
            fuel = menu.m_38853_(1).m_7993_().m_41613_();
        }

        String itemKey = item.m_41619_() ? "" : String.valueOf(ForgeRegistries.ITEMS.getKey(item.m_41720_()));
        // Changing the item type drops any lock.
        if (!itemKey.equals(w.itemKey)) {
            w.lock = null;
        }
        // Any change to the seed, costs, item type, flags or lock re-reads the offers. Only then
        // are they pushed, not every tick.
        String signature = menu.m_39493_() + "|" + Arrays.toString(menu.f_39446_) + "|"
                + itemKey + "|" + flags + "|" + (w.lock == null ? "" : w.lock);
        if (!signature.equals(w.signature)) {
            w.signature = signature;
            w.itemKey = itemKey;
            w.vanilla = vanillaOffers(menu);
            // A character with only the refund is still watched for takes, but nothing is sent.
            if (flags != 0) {
                push(player, menu, w, flags, c);
            }
        }
        w.item = item.m_41777_();
        w.fuel = fuel;
    }

    private static boolean enchanted(Watch w, ItemStack item, int fuel, ServerPlayer player) {
        // Detection needs an item last tick and now, and at least one live row in the offers last
        // read.
        if (w.item.m_41619_() || item.m_41619_() || w.vanilla.stream().noneMatch(o -> o.cost() > 0)) {
            return false;
        }
        // A taken enchantment spends lapis (except in creative); then the book must have become
        // an enchanted book, or the item must have gained enchantments.
        if (!player.m_150110_().f_35937_ && fuel >= w.fuel) {
            return false;
        }
        boolean book = w.item.m_150930_(Items.f_42517_) && item.m_150930_(Items.f_42690_);
        boolean more = item.m_41720_() == w.item.m_41720_()
                && EnchantmentHelper.m_44831_(item).size()
                        > EnchantmentHelper.m_44831_(w.item).size();
        return book || more;
    }

    /** Works out which row was taken, applies the lock to it and refunds lapis. */
    private static void afterEnchant(ServerPlayer player, EnchantmentMenu menu, Watch w,
                                     ItemStack item, int refund, int fuel) {
        Map<Enchantment, Integer> result = EnchantmentHelper.m_44831_(item);
        // This can be -1 when no row matches, and then no lock is applied.
        int row = rowOf(w, result);
        if (w.lock != null && row == w.lock.row()) {
            applyLock(item, w.lock);
        }
        // A lock serves one take only, whichever row was taken.
        w.lock = null;

        int consumed = w.fuel - fuel;
        // The refund never exceeds the lapis actually spent. For example, a refund of 3 after
        // spending 2 gives back 2.
        int back = Math.min(refund, consumed);
        if (back > 0 && !player.m_150110_().f_35937_) {
            Slot slot = menu.m_38853_(1);
            ItemStack now = slot.m_7993_();
            // A spent-out slot gets a new stack instead of growing the empty one.
            if (now.m_41619_()) {
                slot.m_5852_(new ItemStack(Items.f_42534_, back));
            } else {
                now.m_41769_(back);
                slot.m_6654_();
            }
        }
    }

    /**
     * The row the result came from, matched by its enchantments and levels, or -1. A locked row is
     * checked first.
     */
    private static int rowOf(Watch w, Map<Enchantment, Integer> result) {
        // The locked row is tried first, so if two rows offer identical enchantments the take is
        // credited to the locked one.
        List<Integer> order = new ArrayList<>(List.of(0, 1, 2));
        if (w.lock != null) {
            // The cast makes this remove the value, not the element at that index.
            order.remove((Integer) w.lock.row());
            order.add(0, w.lock.row());
        }
        for (int row : order) {
            Offer offer = w.vanilla.get(row);
            // Equal sizes plus every line matching means the result holds exactly this row's
            // enchantments at these levels. An unknown id reads as level 0.
            if (offer.cost() > 0 && offer.lines().size() == result.size()
                    && offer.lines().stream()
                            .allMatch(l -> level(result, l.enchantment()) == l.level())) {
                return row;
            }
        }
        return -1;
    }

    private static int level(Map<Enchantment, Integer> enchantments, String id) {
        Enchantment e = enchantment(id);
        return e == null ? 0 : enchantments.getOrDefault(e, 0);
    }

    /**
     * Puts the locked enchantment on the item, dropping enchantments incompatible with it and
     * keeping the higher level.
     */
    private static void applyLock(ItemStack item, Lock lock) {
        Enchantment locked = enchantment(lock.enchantment());
        if (locked == null) {
            return;
        }
        Map<Enchantment, Integer> map = new HashMap<>(EnchantmentHelper.m_44831_(item));
        // Keeps the locked enchantment itself and everything compatible with it.
        map.keySet().removeIf(other -> other != locked && !locked.m_44695_(other));
        // If the item already has the locked enchantment, the higher of the two levels wins.
        map.merge(locked, lock.level(), Math::max);
        EnchantmentHelper.m_44865_(map, item);
    }

    // --- what the table offers ----------------------------------------------------------

    /**
     * Reads the three rows out of the real menu, drawn with the menu's own seed and each row's
     * cost. For books one random enchantment is dropped from a list of several, as the table does.
     */
    public static List<Offer> vanillaOffers(EnchantmentMenu menu) {
        ItemStack stack = menu.m_38853_(0).m_7993_();
        List<Offer> offers = new ArrayList<>(ROWS);
        for (int row = 0; row < ROWS; row++) {
            int cost = menu.f_39446_[row];
            if (cost <= 0 || stack.m_41619_()) {
                offers.add(Offer.NONE);
                continue;
            }
            // Each row is drawn from the seed plus its row index.
            RandomSource random = RandomSource.m_216335_(menu.m_39493_() + row);
            List<EnchantmentInstance> list = EnchantmentHelper.m_220297_(random, stack, cost, false);
            // The drop uses the same random source right after the draw, so this order must stay
            // to match the table.
            if (stack.m_150930_(Items.f_42517_) && list.size() > 1) {
                list.remove(random.m_188503_(list.size()));
            }
            offers.add(new Offer(cost, list.stream()
                    .map(i -> new Line(String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(i.f_44947_)),
                            i.f_44948_, false))
                    .toList()));
        }
        return offers;
    }

    /**
     * The rows as the player sees them. A row with a lock leads with the kept enchantment
     * (marked {@code locked}) and keeps only what is compatible with it. With no lock the rows
     * pass through vanilla unchanged.
     */
    public static List<Offer> shown(List<Offer> vanilla, Lock lock) {
        // A missing lock, a row out of range, or a lock on a dead row shows the vanilla rows
        // unchanged.
        if (lock == null || lock.row() < 0 || lock.row() >= vanilla.size()
                || vanilla.get(lock.row()).cost() <= 0) {
            return vanilla;
        }
        Enchantment locked = enchantment(lock.enchantment());
        List<Line> lines = new ArrayList<>();
        int level = lock.level();
        for (Line line : vanilla.get(lock.row()).lines()) {
            // The row's own line for the locked enchantment is removed; its level can only raise
            // the shown level.
            if (line.enchantment().equals(lock.enchantment())) {
                level = Math.max(level, line.level());
                continue;
            }
            Enchantment other = enchantment(line.enchantment());
            // Lines whose ids are not in the registry are kept, since compatibility cannot be
            // checked.
            if (locked == null || other == null || locked.m_44695_(other)) {
                lines.add(line);
            }
        }
        // The kept enchantment always leads its row.
        lines.add(0, new Line(lock.enchantment(), level, true));
        List<Offer> shown = new ArrayList<>(vanilla);
        shown.set(lock.row(), new Offer(vanilla.get(lock.row()).cost(), lines));
        return shown;
    }

    /** What the player's book shows for the open table, or nothing if it is not watched. */
    public static List<Offer> shownTo(ServerPlayer player) {
        Watch w = WATCHES.get(player.m_20148_());
        return w == null ? List.of() : shown(w.vanilla, w.lock);
    }

    public static Optional<Lock> lockOf(ServerPlayer player) {
        Watch w = WATCHES.get(player.m_20148_());
        return w == null ? Optional.empty() : Optional.ofNullable(w.lock);
    }

    private static Enchantment enchantment(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(key);
    }

    private static void push(ServerPlayer player, EnchantmentMenu menu, Watch w, int flags,
                             CompiledCharacter c) {
        // The reroll cost shown is the first reroll feature's lapis, default 1, which matches what
        // reroll charges.
        int lapis = c.featuresOfType("pathcraft:enchant_reroll")
                .mapToInt(f -> f.integer("lapis", 1)).findFirst().orElse(1);
        PathCraftNetwork.sendOffers(player,
                new SyncOffersPacket(menu.f_38840_, flags, lapis, shown(w.vanilla, w.lock)));
    }

    // --- the player's levers --------------------------------------------------------------

    /** Spends lapis for a fresh set of offers on the current item. */
    public static boolean reroll(ServerPlayer player) {
        if (!(player.f_36096_ instanceof EnchantmentMenu menu)) {
            return false;
        }
        Optional<FeatureSpec> unlock = CharacterService.compiled(player)
                .featuresOfType("pathcraft:enchant_reroll").findFirst();
        ItemStack item = menu.m_38853_(0).m_7993_();
        if (unlock.isEmpty() || item.m_41619_() || !item.m_41792_()) {
            return false;
        }
        int lapis = unlock.get().integer("lapis", 1);
        ItemStack fuel = menu.m_38853_(1).m_7993_();
        boolean free = player.m_150110_().f_35937_;
        // Creative players reroll without lapis and with no fuel check.
        if (!free && fuel.m_41613_() < lapis) {
            return false;
        }
        if (!free) {
            fuel.m_41774_(lapis);
            // An emptied stack is replaced with the empty stack constant.
            if (fuel.m_41619_()) {
                menu.m_38853_(1).m_5852_(ItemStack.f_41583_);
            }
        }
        // Advancing the player's enchantment seed and re-reading the item slot makes the table
        // draw new offers.
        player.m_7408_(ItemStack.f_41583_, 0);
        // The new seed is written into the menu's seed slot before the item slot is re-read, so
        // the redraw uses it.
        menu.m_7511_(SEED_DATA_SLOT, player.m_36322_());
        menu.m_6199_(menu.m_38853_(0).f_40218_);
        return true;
    }

    /**
     * Locks a named enchantment on a row, or removes the lock if it is already set. Refused
     * unless the enchantment is among the row's shown offers.
     */
    public static boolean lock(ServerPlayer player, int row, String enchantment) {
        Watch w = WATCHES.get(player.m_20148_());
        if (w == null || row < 0 || row >= ROWS
                || (flags(CharacterService.compiled(player)) & LOCK) == 0) {
            return false;
        }
        // Asking again for the same row and enchantment toggles the lock off.
        if (w.lock != null && w.lock.row() == row && w.lock.enchantment().equals(enchantment)) {
            w.lock = null;
            return true;
        }
        // Only shown lines can be locked. With a lock already on this row, that leaves just the
        // lines compatible with it, and the level comes from the shown line.
        Optional<Line> line = shown(w.vanilla, w.lock).get(row).lines().stream()
                .filter(l -> l.enchantment().equals(enchantment)).findFirst();
        if (line.isEmpty()) {
            return false;
        }
        // Only one lock exists at a time; a new one replaces the old.
        w.lock = new Lock(row, enchantment, line.get().level());
        return true;
    }
}
