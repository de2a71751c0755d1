package co.elberio.PathCraft.alchemy;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.item.SpellPotionItem;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.rules.BrewMarks;
import co.elberio.PathCraft.skills.SkillService;
import co.elberio.PathCraft.spell.CastService;
import co.elberio.PathCraft.spell.ItemCasting;
import co.elberio.PathCraft.spell.SpellItemData;
import co.elberio.PathCraft.spell.SpellService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.brewing.PotionBrewEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Spell potions brewed at a brewing stand from awkward potions, and the
 * bonuses of a brewer who recently opened a stand applied to its ordinary
 * brews: a quicker clock, longer-lasting and stronger potions, and a chance
 * to keep the ingredient.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class StandBrews {

    public static final int BASE_TICKS = 400; // vanilla's twenty seconds
    /** How long an opened brewing stand keeps its opener's bonuses. */
    public static final long LOADED_TICKS = 1_200;
    public static final String CRAFT = "pathcraft:craft_alchemy";

    /** Persistent-data key of a spell brew on a stand. */
    private static final String KEY = "pathcraft_spell_brew";
    /**
     * Bottles sit in slots 0 to 2, the ingredient in 3 and the fuel in 4.
     */
    private static final int BOTTLES = 3;
    private static final int FUEL_SLOT = 4;

    /**
     * The result of trying to start a brew.
     */
    public enum Outcome {
        STARTED, NO_FEAT, NO_SPELL, NO_SLOT, NO_POTION, NO_FUEL, BUSY
    }

    /** An opened stand's bonuses from its opener, valid until {@code until}. */
    private record Loaded(long until, double factor, int mark, double spare, int steps,
                          Map<String, Integer> steps_for) {
        /** A brewed potion's potency steps: the general steps plus those keyed
         *  to its effects, capped at three. */
        int stepsFor(ItemStack potion) {
            int more = 0;
            for (MobEffectInstance effect : PotionUtils.m_43547_(potion)) {
                ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_());
                more += key == null ? 0
                        : steps_for.getOrDefault(key.toString(), 0);
            }
            // General and keyed steps are added and then capped. With 2 general and 2 keyed steps,
            // the result is 3.
            return Math.min(3, steps + more);
        }
    }

    /**
     * A brew in progress, kept on the stand.
     * @param player the brewer's uuid (zero if none was saved)
     * @param spell the brewed spell's id
     * @param casterLevel the caster level the spell is brewed at
     * @param potions how many potions are coming
     * @param end the game time they are done
     * @param total the full brew length in ticks, used for the clock display
     */
    public record Job(UUID player, String spell, int casterLevel, int potions, long end, long total) {}

    /** Stands opened recently, with their opener's bonuses. */
    private static final Map<GlobalPos, Loaded> LOADED = new HashMap<>();
    /** Quickened stands' fractional extra ticks, carried between game ticks. */
    private static final Map<GlobalPos, Double> CARRY = new HashMap<>();
    /** Positions with a spell brew in progress — the only stands the tick
     *  has to advance. */
    private static final Set<GlobalPos> JOBS = new HashSet<>();
    /** Chunks just loaded, to be searched for saved brews. */
    private static final Set<ChunkKey> PENDING = new LinkedHashSet<>();
    /** Chunks searched per tick. */
    private static final int CHUNKS_PER_TICK = 8;
    /** The backlog cap. */
    private static final int MAX_PENDING = 4096;

    /** A chunk on a level. */
    private record ChunkKey(ServerLevel level, long chunk) {}

    private StandBrews() {}

    /** Brew time multiplier: the skill's brew-time rate (at most 1) times the
     *  strongest swift alchemy factor. */
    public static double timeFactor(CompiledCharacter c) {
        // The skill rate is capped at 1, so it can only shorten brews. It is then multiplied by
        // the smallest swift alchemy factor, for example 0.8 × 0.5 = 0.4.
        return Math.min(1.0, SkillService.rate(c, CRAFT, "pathcraft:brew_time"))
                * c.featuresOfType("pathcraft:swift_alchemy")
                        .mapToDouble(f -> f.number("factor", 0.5))
                        .min().orElse(1.0);
    }

    /** Highest potion spell level brewable, from item creation's
     *  {@code max_level} (3 by default). */
    public static int potionCap(CompiledCharacter c) {
        return c.featuresOfType("pathcraft:item_creation")
                .filter(f -> f.string("kind").orElse("").equals("potion"))
                .mapToInt(f -> f.integer("max_level", 3))
                .max().orElse(3);
    }

    /** Ticks a spell brew takes, at least 20. */
    public static long brewTicks(CompiledCharacter c) {
        // With factor 0.5 this gives 200 ticks. Very small factors are held at 20.
        return Math.max(20, Math.round(BASE_TICKS * timeFactor(c)));
    }

    /* --- the stand's clock and fuel ----------------------------------------- */

    private static int brewTime(BrewingStandBlockEntity stand) {
        return stand.m_187482_().m_128448_("BrewTime");
    }

    private static int fuel(BrewingStandBlockEntity stand) {
        return stand.m_187482_().m_128445_("Fuel");
    }

    /**
     * Set the clock and the fuel together through the stand's saved tag.
     */
    private static void set(BrewingStandBlockEntity stand, int brewTime, int fuel) {
        // The clock and fuel are written into the stand's saved tag and read back in, so both
        // change together. Values are narrowed to short and byte.
        CompoundTag tag = stand.m_187482_();
        tag.m_128376_("BrewTime", (short) brewTime);
        tag.m_128344_("Fuel", (byte) fuel);
        stand.m_142466_(tag);
        stand.m_6596_();
    }

    private static GlobalPos at(BrewingStandBlockEntity stand) {
        return GlobalPos.m_122643_(stand.m_58904_().m_46472_(), stand.m_58899_());
    }

    /** An awkward potion. */
    private static boolean awkward(ItemStack stack) {
        return stack.m_150930_(Items.f_42589_) && PotionUtils.m_43579_(stack) == Potions.f_43602_;
    }

    private static int awkwardPotions(BrewingStandBlockEntity stand) {
        int count = 0;
        for (int i = 0; i < BOTTLES; i++) {
            count += awkward(stand.m_8020_(i)) ? 1 : 0;
        }
        return count;
    }

    /* --- the job: the stand's own persistent data ------------------------ */

    /** The in-progress brew, or null. Read off the block entity, so the job
     *  survives unload. */
    public static Job job(BrewingStandBlockEntity stand) {
        CompoundTag tag = stand.getPersistentData().m_128469_(KEY);
        // A job exists exactly when the tag holds a spell.
        if (!tag.m_128441_("spell")) {
            return null;
        }
        // A job saved without a player reads back with the all-zero uuid.
        return new Job(tag.m_128403_("player") ? tag.m_128342_("player") : new UUID(0, 0),
                tag.m_128461_("spell"), tag.m_128451_("cl"), tag.m_128451_("potions"),
                tag.m_128454_("end"), tag.m_128454_("total"));
    }

    private static void save(BrewingStandBlockEntity stand, Job job) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("player", job.player());
        tag.m_128359_("spell", job.spell());
        tag.m_128405_("cl", job.casterLevel());
        tag.m_128405_("potions", job.potions());
        tag.m_128356_("end", job.end());
        tag.m_128356_("total", job.total());
        stand.getPersistentData().m_128365_(KEY, tag);
        stand.m_6596_();
    }

    /** Whether the character can craft potions at all. */
    private static boolean maker(CompiledCharacter c) {
        return c.featuresOfType("pathcraft:item_creation")
                .anyMatch(f -> f.string("kind").orElse("").equals("potion"));
    }

    /* --- starting a brew ------------------------------------------------ */

    /** Try to brew {@code spellId} at {@code stand}. The spell is brewed at
     *  the highest caster level among the casters who have it in their book
     *  at a level they can cast; one prepared slot is spent per potion. */
    public static Outcome start(ServerPlayer player, BrewingStandBlockEntity stand, String spellId) {
        CompiledCharacter c = CharacterService.compiled(player);
        if (!maker(c)) {
            return Outcome.NO_FEAT;
        }
        SpellDef spell = SpellService.spell(spellId);
        int casterLevel = 0;
        int level = 0;
        for (SpellService.Caster caster : SpellService.casters(player)) {
            Integer inBook = SpellService.book(player, caster).get(spellId);
            // The caster must reach level 2 × spell level − 1. A level 3 spell needs caster level
            // 5 and a level 1 spell needs 1. Only a strictly higher caster level replaces the
            // earlier pick, so on a tie the first caster wins.
            if (inBook != null && inBook >= 1
                    && caster.casterLevel() >= Math.max(1, 2 * inBook - 1)
                    && caster.casterLevel() > casterLevel) {
                casterLevel = caster.casterLevel();
                level = inBook;
            }
        }
        if (spell == null || level < 1 || !ItemCasting.potionable(spell, level, potionCap(c))) {
            return Outcome.NO_SPELL;
        }
        int slots = CastService.preparedSlots(player, spellId);
        if (slots < 1) {
            return Outcome.NO_SLOT;
        }
        // The count is limited by both the awkward bottles and the prepared slots. With 3 bottles
        // and 2 slots, 2 potions are brewed.
        int potions = Math.min(awkwardPotions(stand), slots);
        if (potions < 1) {
            return Outcome.NO_POTION;
        }
        // Every refusal happens before any fuel or slot is spent, so a failed start costs nothing.
        if (JOBS.contains(at(stand)) || brewTime(stand) > 0) {
            return Outcome.BUSY;
        }
        int fuel = fuel(stand);
        // Blaze powder is taken only when the stand has no fuel left. It gives 20 charges, and one
        // is used just below, which leaves 19.
        if (fuel <= 0) {
            ItemStack blaze = stand.m_8020_(FUEL_SLOT);
            if (!blaze.m_150930_(Items.f_42593_)) {
                return Outcome.NO_FUEL;
            }
            blaze.m_41774_(1);
            fuel = 20;
        }
        for (int i = 0; i < potions; i++) {
            CastService.spendPreparedSlot(player, spellId);
        }
        long total = brewTicks(c);
        save(stand, new Job(player.m_20148_(), spellId, casterLevel, potions,
                stand.m_58904_().m_46467_() + total, total));
        JOBS.add(at(stand));
        set(stand, BASE_TICKS, fuel - 1);
        stand.m_58904_().m_5594_(null, stand.m_58899_(),
                SoundEvents.f_11772_, SoundSource.BLOCKS, 0.6f, 1.0f);
        player.m_5661_(Component.m_237110_("pathcraft.brew.begun",
                potions, SpellItemData.name(spellId), (total + 19) / 20), true);
        return Outcome.STARTED;
    }

    /** The brewing stand the player is looking at, if any (five-block reach). */
    public static Optional<BrewingStandBlockEntity> aimed(ServerPlayer player) {
        HitResult hit = player.m_19907_(5.0, 1.0f, false);
        if (hit instanceof BlockHitResult block && hit.m_6662_() == HitResult.Type.BLOCK
                && player.m_9236_().m_7702_(block.m_82425_())
                        instanceof BrewingStandBlockEntity stand) {
            return Optional.of(stand);
        }
        return Optional.empty();
    }

    /* --- marked potions: open the stand, brew, take ----------------------- */

    /** The brewing stand behind an open container, if it is one. */
    private static BrewingStandBlockEntity standOf(AbstractContainerMenu menu) {
        // The stand is taken from the menu's first slot's container. A menu with no slots gives
        // null.
        return menu instanceof BrewingStandMenu && !menu.f_38839_.isEmpty()
                && menu.f_38839_.get(0).f_40218_ instanceof BrewingStandBlockEntity stand
                ? stand : null;
    }

    private static void note(PlayerContainerEvent event) {
        BrewingStandBlockEntity stand = standOf(event.getContainer());
        // Only the server side records bonuses.
        if (stand != null && stand.m_58904_() != null && !stand.m_58904_().f_46443_
                && event.getEntity() instanceof ServerPlayer player) {
            // Both open and close record the stand, so the bonus window runs LOADED_TICKS from the
            // last of them. A later opener replaces the earlier one's bonuses.
            record(player, stand);
        }
    }

    /** Remember the player's bonuses for this stand. */
    private static void record(ServerPlayer player, BrewingStandBlockEntity stand) {
        CompiledCharacter c = CharacterService.compiled(player);
        LOADED.put(at(stand), new Loaded(
                stand.m_58904_().m_46467_() + LOADED_TICKS, timeFactor(c),
                markPercent(c), spareChance(c), potencySteps(c), potencyFor(c)));
    }

    /** The brew-duration percent: steady hands' earned effect, plus every
     *  <b>potion_duration</b> feature the character has. */
    public static int markPercent(CompiledCharacter c) {
        int steady = SkillService.unlock(c, "pathcraft:steady_hands")
                .map(f -> {
                    // Mark tier from the alchemy bonus above the pivot.
                    int tier = BrewMarks.tier(
                            c.skillBonus("pathcraft:craft_alchemy")
                                    - PathCraftConfig.pivot().pivotBonus(),
                            f.integer("mark_tiers", 3),
                            f.number("mark_points", 10));
                    return BrewMarks.percent(BrewMarks.durationBonus(tier,
                            f.number("potion_duration", 0.2),
                            f.number("mark_step", 0.1)));
                }).orElse(0);
        // The feature percents are summed first and rounded once.
        return steady + (int) Math.round(c.featuresOfType("pathcraft:potion_duration")
                .mapToDouble(f -> f.number("percent", 0.0)).sum());
    }

    /** General potency steps: potion-potency features without an effect,
     *  summed and capped at three. */
    public static int potencySteps(CompiledCharacter c) {
        // The general steps are capped at three on their own before keyed steps are added.
        return Math.min(3, c.featuresOfType("pathcraft:potion_potency")
                .filter(f -> f.string("effect").isEmpty())
                .mapToInt(f -> f.integer("steps", 0)).sum());
    }

    /** Keyed potency rules: a brewed potion of a listed effect steps
     *  that much harder. Summed per effect. */
    public static Map<String, Integer> potencyFor(CompiledCharacter c) {
        Map<String, Integer> steps = new HashMap<>();
        // A keyed rule with no steps value counts as 1, while a general one counts as 0.
        c.featuresOfType("pathcraft:potion_potency")
                .filter(f -> f.string("effect").isPresent())
                .forEach(f -> steps.merge(f.string("effect").get(),
                        f.integer("steps", 1), Integer::sum));
        return steps;
    }

    /** Efficient reagents' chance to give the ingredient back, 0 without it. */
    public static double spareChance(CompiledCharacter c) {
        return SkillService.unlock(c, "pathcraft:efficient_reagents")
                .map(f -> f.number("chance", 0.25)).orElse(0.0);
    }

    /**
     * One brew done: the bonuses of the brewer who opened this stand go onto
     * the potions, and the ingredient may be spared.
     */
    @SubscribeEvent
    public static void onBrewed(PotionBrewEvent.Post event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || LOADED.isEmpty()) {
            return;
        }
        for (Map.Entry<GlobalPos, Loaded> entry : LOADED.entrySet()) {
            Loaded loaded = entry.getValue();
            ServerLevel level = server.m_129880_(entry.getKey().m_122640_());
            // The first group is joined by && before the ||. A stand with no bonus at all is
            // skipped, as is one whose level or chunk is not loaded, which is no longer a stand,
            // or which did not fire this event.
            if (loaded.mark() <= 0 && loaded.spare() <= 0 && loaded.steps() <= 0
                    && loaded.steps_for().isEmpty()
                    || level == null
                    || !level.m_46749_(entry.getKey().m_122646_())
                    || !(level.m_7702_(entry.getKey().m_122646_()) instanceof BrewingStandBlockEntity stand)
                    || !holds(stand, event)) {
                continue;
            }
            for (int i = 0; i < BOTTLES; i++) {
                BrewerMarks.mark(event.getItem(i), loaded.mark());
                BrewerMarks.boost(event.getItem(i), loaded.stepsFor(event.getItem(i)));
            }
            // Spare reagent: a lucky roll gives the ingredient back.
            if (loaded.spare() > 0 && level.m_213780_().m_188500_() < loaded.spare()
                    && !event.getItem(3).m_41619_()) {
                // One item is added back to the ingredient stack in slot 3, and only if that stack
                // is not empty.
                event.getItem(3).m_41769_(1);
            }
            // Only the first matching stand is handled, so a brew gets its bonuses once.
            return;
        }
    }

    /** The event is this stand's brew: its items are this stand's own stacks,
     *  and at least one of them is not empty. */
    private static boolean holds(BrewingStandBlockEntity stand, PotionBrewEvent event) {
        boolean any = false;
        for (int i = 0; i < event.getLength() && i < stand.m_6643_(); i++) {
            // This compares references, not contents. Only the stand whose own stacks the event
            // carries matches, which is how a brew event is tied to one position.
            if (event.getItem(i) != stand.m_8020_(i)) {
                return false;
            }
            any |= !event.getItem(i).m_41619_();
        }
        return any;
    }

    @SubscribeEvent
    public static void onOpen(PlayerContainerEvent.Open event) {
        note(event);
    }

    @SubscribeEvent
    public static void onClose(PlayerContainerEvent.Close event) {
        note(event);
    }

    /* --- the quickening: the stock clock, ticked faster ------------------- */

    /** Whether this stand was opened recently enough to carry bonuses. */
    public static boolean loaded(BrewingStandBlockEntity stand) {
        Loaded entry = LOADED.get(at(stand));
        return entry != null && entry.until() > stand.m_58904_().m_46467_();
    }

    /** Record a stand as opened by the player without a container event. */
    public static void noteOpened(ServerPlayer player, BrewingStandBlockEntity stand) {
        record(player, stand);
    }

    /**
     * Search loaded chunks for saved brews, quicken opened stands and
     * advance spell brews.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        // Pending chunks are searched before the early return, so saved brews are found even when
        // nothing else is tracked.
        if (!PENDING.isEmpty()) {
            find(level);
        }
        if (LOADED.isEmpty() && JOBS.isEmpty()) {
            return;
        }
        speed(level);
        work(level);
    }

    /** Tick quickened stands' own clocks extra times; forget expired ones. */
    private static void speed(ServerLevel level) {
        // The loop runs over a copy so entries can be removed while iterating.
        for (Map.Entry<GlobalPos, Loaded> entry : new ArrayList<>(LOADED.entrySet())) {
            GlobalPos pos = entry.getKey();
            if (pos.m_122640_() != level.m_46472_()) {
                continue;
            }
            // Expired entries and positions that no longer hold a stand are forgotten, together
            // with their carry.
            if (entry.getValue().until() <= level.m_46467_()
                    || !(level.m_7702_(pos.m_122646_()) instanceof BrewingStandBlockEntity stand)) {
                LOADED.remove(pos);
                CARRY.remove(pos);
                continue;
            }
            // Spell brews are skipped here because work sets their clock from game time, and extra
            // stock ticks would only fight that.
            if (JOBS.contains(pos)) {
                continue;
            }
            double factor = entry.getValue().factor();
            // The carry is reset when there is nothing to quicken, so a leftover fraction does not
            // leak into the next brew.
            if (factor >= 1.0 || brewTime(stand) <= 0) {
                CARRY.remove(pos);
                continue;
            }
            // A factor f runs the clock 1/f times as fast: 1/f - 1 extra ticks per tick.
            double carry = CARRY.getOrDefault(pos, 0.0) + 1.0 / factor - 1.0;
            while (carry >= 1.0) {
                BrewingStandBlockEntity.m_155285_(level, pos.m_122646_(), level.m_8055_(pos.m_122646_()), stand);
                carry -= 1.0;
            }
            CARRY.put(pos, carry);
        }
    }

    /** Advance spell brews: show their progress on the clock, finish the due ones. */
    private static void work(ServerLevel level) {
        for (GlobalPos pos : new ArrayList<>(JOBS)) {
            // Jobs on other levels or on blocks not loaded here are left in JOBS for later.
            if (pos.m_122640_() != level.m_46472_() || !level.m_46805_(pos.m_122646_())) {
                continue;
            }
            // The stand is gone or its job was cleared, so the position stops being tracked.
            if (!(level.m_7702_(pos.m_122646_()) instanceof BrewingStandBlockEntity stand)
                    || job(stand) == null) {
                JOBS.remove(pos);
                continue;
            }
            Job job = job(stand);
            long left = job.end() - level.m_46467_();
            // end is absolute game time, so time spent unloaded counts. A brew that came due while
            // unloaded finishes on its first tick back.
            if (left <= 0) {
                finish(level, stand, job);
                JOBS.remove(pos);
                continue;
            }
            set(stand, (int) Math.max(2, Math.round((double) BASE_TICKS * left / job.total())), fuel(stand));
        }
    }

    /** Turn the awkward potions into spell potions and clear the job. */
    private static void finish(ServerLevel level, BrewingStandBlockEntity stand, Job job) {
        int left = job.potions();
        // Only awkward bottles still in the stand are converted, up to the job's count. Prepared
        // slots spent at the start stay spent even if fewer potions are made.
        for (int i = 0; i < BOTTLES && left > 0; i++) {
            if (awkward(stand.m_8020_(i))) {
                stand.m_6836_(i, SpellPotionItem.of(job.spell(), job.casterLevel()));
                left--;
            }
        }
        stand.getPersistentData().m_128473_(KEY);
        set(stand, 0, fuel(stand));
        level.m_5594_(null, stand.m_58899_(), SoundEvents.f_11772_, SoundSource.BLOCKS, 1.0f, 1.2f);
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Once the backlog holds MAX_PENDING chunks, further loads are not queued, and brews in
        // those chunks are not tracked from that load.
        if (event.getLevel() instanceof ServerLevel level && PENDING.size() < MAX_PENDING) {
            // The linked set drops repeated loads of a chunk and keeps first-come order.
            PENDING.add(new ChunkKey(level, event.getChunk().m_7697_().m_45588_()));
        }
    }

    /** Search a few pending chunks of this level for stands with a saved brew. */
    private static void find(ServerLevel level) {
        List<ChunkKey> batch = new ArrayList<>(CHUNKS_PER_TICK);
        Iterator<ChunkKey> it = PENDING.iterator();
        while (batch.size() < CHUNKS_PER_TICK && it.hasNext()) {
            ChunkKey key = it.next();
            // Only keys of this level are taken. Other levels' chunks wait for their own tick.
            if (key.level() == level) {
                batch.add(key);
                it.remove();
            }
        }
        for (ChunkKey key : batch) {
            ChunkPos at = new ChunkPos(key.chunk());
            LevelChunk chunk = level.m_7726_().m_7131_(at.f_45578_, at.f_45579_);
            // A chunk that is no longer available is dropped from the search.
            if (chunk == null) {
                continue;
            }
            // The block entity map is copied before iterating it.
            for (BlockEntity entity : new ArrayList<>(chunk.m_62954_().values())) {
                if (entity instanceof BrewingStandBlockEntity stand
                        && stand.getPersistentData().m_128441_(KEY)) {
                    JOBS.add(GlobalPos.m_122643_(level.m_46472_(), stand.m_58899_()));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The static state is cleared when the server stops, so a later server in the same process
        // starts empty.
        LOADED.clear();
        CARRY.clear();
        JOBS.clear();
        PENDING.clear();
    }
}
