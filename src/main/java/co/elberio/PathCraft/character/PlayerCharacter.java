package co.elberio.PathCraft.character;

import co.elberio.PathCraft.PathCraft;
import co.elberio.PathCraft.action.ActionBar;
import co.elberio.PathCraft.model.ActiveBuff;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.model.PreparedSpell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraftforge.common.util.INBTSerializable;

import org.jetbrains.annotations.Nullable;

/**
 * Per-player character attachment: the character sheet, XP, pool uses since the last rest,
 * toggles, cooldowns, the action bar, buffs, prepared spells, fallen and locked classes, and the
 * codex.
 *
 * With no sheet, a debug level sets the character level directly, to test level-gated
 * spells and features.
 */
public final class PlayerCharacter implements INBTSerializable<CompoundTag> {

    /**
     * Save-format marker written with every save; {@code auto_level} is only read back from saves
     * at this version or later.
     */
    public static final int DATA_VERSION = 4;

    /**
     * Debug/test level, used only while no sheet exists; clearing the character resets it to 0.
     */
    private int debugLevel;

    @Nullable
    private CharacterSheet sheet;

    /** Accumulated XP. */
    private long xp;

    /** Class chosen for the next level-up, or null. */
    @Nullable
    private String nextClass;

    /** Auto-level flag. */
    private boolean autoLevel;

    /** Whether character creation was already offered. */
    private boolean creationOffered;

    /** Game day of the last completed rest; MIN = this character has never rested. */
    private long lastRestDay = Long.MIN_VALUE;

    /** Uses spent from each pool since the last rest. pool id -> used. */
    private final Map<String, Integer> poolsUsed = new HashMap<>();

    /** Player-invoked toggle-feature keys switched on for this character. */
    private final Set<String> toggles = new TreeSet<>();

    /** Persisted per-character cooldowns: key -> [readyAtTick, length]. */
    private final Map<String, long[]> cooldowns = new HashMap<>();

    /** Assigned action-bar spells (slot -> spell id, "" = empty). */
    private final String[] actionBar = emptyBar();

    /** Buffs cast on this character, each with its own caster level. */
    private final List<ActiveBuff> buffs = new ArrayList<>();

    /** Marker for a character that has never rested. */
    public static final long NEVER_RESTED = Long.MIN_VALUE;

    /** Prepared spells, per class. */
    private final List<PreparedSpell> prepared = new ArrayList<>();

    /** Whether preparation is open; a rest reopens it. */
    private boolean mayPrepare = true;

    /** Toll stacks and the ticks left on them. */
    private int tollStacks;
    private int tollTicks;

    /** Classes that have fallen from power. classId -> reason key. */
    private final Map<String, String> fallen = new LinkedHashMap<>();

    /** Locked classes: classId -> the tick they unlock at. */
    private final Map<String, Long> locks = new LinkedHashMap<>();

    /** Codex discoveries: enchantment id -> the highest level ever recorded for it. */
    private final Map<String, Integer> codex = new TreeMap<>();

    /** Game tick the cantrips are next ready. */
    private long cantripReadyTick;

    /** Raw sheet, when a save's sheet failed to read: kept so the next save writes THE SAME SHEET BACK
     *  instead of wiping it to null. Preserved, not read. */
    @Nullable
    private CompoundTag unreadableSheet;

    // --- Accessors ---

    /**
     * The player's character level: the sheet's level once a sheet exists, else the debug level
     * (0 while unlevelled).
     */
    public int characterLevel() {
        return sheet != null ? sheet.level() : debugLevel;
    }

    public void setCharacterLevel(int level) {
        this.debugLevel = Math.max(0, level);
        this.sheet = null;
        this.unreadableSheet = null; // an intentional clear/dev-set, not a corrupt preserve
    }

    @Nullable
    public CharacterSheet sheet() {
        return sheet;
    }

    public void setSheet(@Nullable CharacterSheet sheet) {
        this.sheet = sheet;
        this.debugLevel = 0;
        this.unreadableSheet = null; // a real sheet (or an explicit clear) supersedes any preserve
    }

    /**
     * Clears the character back to the fresh unlevelled state: the codex, the level and sheet, XP,
     * the next class, spent pools and prepared spells. The rest day is kept.
     */
    public void clearCharacter() {
        codex.clear();
        // This also clears the sheet and any preserved unreadable sheet. Toggles, cooldowns, the
        // action bar, buffs, toll, fallen and locks are kept.
        setCharacterLevel(0); // the sheet, and any debug level with it
        xp = 0;
        nextClass = null;
        poolsUsed.clear();
        prepared.clear();
        mayPrepare = true;
    }

    public long xp() {
        return xp;
    }

    public void setXp(long xp) {
        this.xp = Math.max(0, xp);
    }

    @Nullable
    public String nextClass() {
        return nextClass;
    }

    public void setNextClass(@Nullable String nextClass) {
        this.nextClass = nextClass;
    }

    public boolean autoLevel() {
        return autoLevel;
    }

    public void setAutoLevel(boolean autoLevel) {
        this.autoLevel = autoLevel;
    }

    public boolean creationOffered() {
        return creationOffered;
    }

    public void setCreationOffered(boolean offered) {
        this.creationOffered = offered;
    }

    public long lastRestDay() {
        return lastRestDay;
    }

    public void setLastRestDay(long day) {
        this.lastRestDay = day;
    }

    private static String[] emptyBar() {
        // One entry per slot of the bar. ActionBar.valid decides which indices setActionBar accepts.
        String[] bar = new String[ActionBar.SIZE];
        Arrays.fill(bar, "");
        return bar;
    }

    /** Record a cooldown, dropping entries that were ready more than 72000 ticks before this one. */
    public void setCooldown(String key, long readyAt, long length) {
        // Pruning runs before the put, so the new entry is never dropped. Recording readyAt 100000
        // drops entries ready before 28000.
        cooldowns.values().removeIf(c -> c[0] < readyAt - 72000L);
        cooldowns.put(key, new long[]{readyAt, length});
    }

    /** A copy of the [readyAt, length] pair for a key ([0,0] = never used / ready). */
    public long[] cooldown(String key) {
        long[] c = cooldowns.get(key);
        // Returns a clone, so callers cannot alter the stored pair.
        return c == null ? new long[]{0, 0} : c.clone();
    }

    public List<String> actionBar() {
        // List.of rejects null elements. Slots only ever hold "" or an id, because setActionBar
        // and the loader both store "" for empty.
        return List.of(actionBar);
    }

    public void setActionBar(int index, String id) {
        if (ActionBar.valid(index)) {
            actionBar[index] = id == null ? "" : id;
        }
    }

    public Set<String> toggles() {
        return new TreeSet<>(toggles);
    }

    public List<ActiveBuff> buffs() {
        return List.copyOf(buffs);
    }

    public void setBuffs(List<ActiveBuff> list) {
        buffs.clear();
        buffs.addAll(list);
    }

    public boolean toggled(String key) {
        return toggles.contains(key);
    }

    public void setToggle(String key, boolean on) {
        if (on) {
            toggles.add(key);
        } else {
            toggles.remove(key);
        }
    }

    /** Uses currently spent from a pool (0 if untouched / after reset). */
    public int poolUsed(String pool) {
        return poolsUsed.getOrDefault(pool, 0);
    }

    /**
     * Try to spend {@code count} uses; returns true and records them only if the total stays
     * within {@code capacity}. A count below 1 or an over-spend returns false untouched.
     */
    public boolean usePool(String pool, int capacity, int count) {
        // With capacity 3 and 2 already used, a count of 1 succeeds and a count of 2 fails. A
        // capacity of 0 always fails.
        if (count < 1 || poolUsed(pool) + count > capacity) {
            return false;
        }
        poolsUsed.merge(pool, count, Integer::sum);
        return true;
    }

    /** Reset of one pool's use count. */
    public void clearPool(String pool) {
        poolsUsed.remove(pool);
    }

    /** Whether anything is rest-gated: a spent pool or a cast prepared spell. */
    public boolean needsRest() {
        return !poolsUsed.isEmpty() || prepared.stream().anyMatch(PreparedSpell::used);
    }

    /** The single, rest-gated restore: every spent pool and every cast spell comes back. */
    public void restorePools() {
        poolsUsed.clear();
        // Each spell stays in place, in the same order, marked unused.
        prepared.replaceAll(p -> p.asUsed(false));
        mayPrepare = true;
    }

    public List<PreparedSpell> prepared() {
        return Collections.unmodifiableList(prepared);
    }

    public void setPrepared(List<PreparedSpell> spells) {
        prepared.clear();
        prepared.addAll(spells);
    }

    public boolean mayPrepare() {
        return mayPrepare;
    }

    public void setMayPrepare(boolean value) {
        this.mayPrepare = value;
    }

    public long cantripReadyTick() {
        return cantripReadyTick;
    }

    public void setCantripReadyTick(long tick) {
        this.cantripReadyTick = tick;
    }

    public boolean hasCharacter() {
        return characterLevel() > 0;
    }

    public boolean hasSheet() {
        return sheet != null;
    }

    /** Effective caster/class level for scaling spells: the character level, at least 1. */
    public int effectiveLevel() {
        return Math.max(1, characterLevel());
    }

    public void copyFrom(PlayerCharacter other) {

// === Effective State ===

	// Misc
		debugLevel = other.debugLevel;
		// The sheet is shared by reference. Only the unreadable raw compound is copied.
		sheet = other.sheet;
		unreadableSheet = other.unreadableSheet == null
				? null : other.unreadableSheet.m_6426_(); // defensive copy: neither player's save may alias
		xp = other.xp;
		nextClass = other.nextClass;
		autoLevel = other.autoLevel;
		lastRestDay = other.lastRestDay;
		creationOffered = other.creationOffered;

    // Pools, spellcasting and class state
		poolsUsed.clear();
		poolsUsed.putAll(other.poolsUsed);
		toggles.clear(); toggles.addAll(other.toggles);
		System.arraycopy(other.actionBar, 0, actionBar, 0, actionBar.length);
		cooldowns.clear(); other.cooldowns.forEach((k, v) -> cooldowns.put(k, v.clone()));
		// Buffs and prepared spells are shared entries. Cooldown arrays are cloned, so the two
		// holders never share one.
		buffs.clear(); buffs.addAll(other.buffs);
		prepared.clear();
		prepared.addAll(other.prepared);
		mayPrepare = other.mayPrepare;
		tollStacks = other.tollStacks;
		tollTicks = other.tollTicks;
		fallen.clear();
		fallen.putAll(other.fallen);
		locks.clear();
		locks.putAll(other.locks);

    // The codex carries forward too.
		codex.clear();
		codex.putAll(other.codex);
    }

    /** Codex: every enchantment id ever recorded -> the highest level ever found. */
    public Map<String, Integer> codex() {
        return Collections.unmodifiableMap(codex);
    }

    /** Records a find, keeping the highest level; levels below 1 are ignored. */
    public void recordInCodex(String enchantmentId, int level) {
        if (level > 0) {
            codex.merge(enchantmentId, level, Math::max);
        }
    }

    /** Read-only views for display. */
    public Map<String, String> fallen() {
        return Collections.unmodifiableMap(fallen);
    }

    public Map<String, Long> locks() {
        return Collections.unmodifiableMap(locks);
    }

    /** The tick a class unlocks at (0 = never locked). */
    public long lockedUntil(String classId) {
        return locks.getOrDefault(classId, 0L);
    }

    public void lock(String classId, long until) {
        locks.put(classId, until);
    }

    public boolean fallenFrom(String classId) {
        return fallen.containsKey(classId);
    }

    /** Mark a class fallen (keeps the first reason); returns whether it changed. */
    public boolean fall(String classId, String reasonKey) {
        return fallen.putIfAbsent(classId, reasonKey) == null;
    }

    /** Lift a fall; returns whether it was fallen. */
    public boolean rise(String classId) {
        return fallen.remove(classId) != null;
    }

    public int tollStacks() {
        return tollStacks;
    }

    public int tollTicks() {
        return tollTicks;
    }

    public void setToll(int stacks, int ticks) {
        this.tollStacks = Math.max(0, stacks);
        // Ticks stay at least 1 while stacks remain and are forced to 0 with no stacks, so
        // setToll(2, 0) gives 2 stacks and 1 tick.
        this.tollTicks = tollStacks == 0 ? 0 : Math.max(1, ticks);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("data_version", DATA_VERSION);
        tag.m_128356_("xp", xp);
        if (nextClass != null) tag.m_128359_("next_class", nextClass);
        tag.m_128379_("auto_level", autoLevel);
        tag.m_128379_("creation_offered", creationOffered);
        // NEVER_RESTED is not written. A missing key reads back as NEVER_RESTED.
        if (lastRestDay != NEVER_RESTED) tag.m_128356_("last_rest_day", lastRestDay);

        CompoundTag pools = new CompoundTag();
        poolsUsed.forEach(pools::m_128405_);
        tag.m_128365_("pools_used", pools);

        ListTag on = new ListTag();
        toggles.forEach(key -> on.add(StringTag.m_129297_(key)));
        tag.m_128365_("toggles", on);
        // Cooldowns, action bar, fallen, locks and codex are omitted when empty. The loader treats
        // a missing key as empty.
        if (!cooldowns.isEmpty()) {
            CompoundTag pauses = new CompoundTag();
            cooldowns.forEach((k, v) -> pauses.m_128388_(k, v));
            tag.m_128365_("cooldowns", pauses);
        }
        // The bar is written as all 36 entries, including "", so every id keeps its slot index.
        if (Arrays.stream(actionBar).anyMatch(s -> !s.isEmpty())) {
            ListTag bar = new ListTag();
            for (String id : actionBar) bar.add(StringTag.m_129297_(id));
            tag.m_128365_("action_bar", bar);
        }
        ListTag spellsOn = new ListTag();
        for (ActiveBuff b : buffs) {
            CompoundTag one = new CompoundTag();
            one.m_128359_("spell", b.spell());
            one.m_128405_("cl", b.casterLevel());
            one.m_128356_("until", b.until());
            spellsOn.add(one);
        }
        tag.m_128365_("buffs", spellsOn);

        ListTag spells = new ListTag();
        for (PreparedSpell p : prepared) {
            CompoundTag s = new CompoundTag();
            s.m_128359_("class", p.classId());
            s.m_128359_("spell", p.spellId());
            s.m_128405_("level", p.spellLevel());
            s.m_128379_("used", p.used());
            // Metamagic is joined with commas. The loader splits on "," and drops blank parts, and
            // an empty list is left out.
            if (!p.metamagic().isEmpty()) s.m_128359_("meta", String.join(",", p.metamagic()));
            spells.add(s);
        }
        tag.m_128365_("prepared", spells);
        tag.m_128379_("may_prepare", mayPrepare);
        tag.m_128405_("toll_stacks", tollStacks);
        tag.m_128405_("toll_ticks", tollTicks);
        if (!fallen.isEmpty()) {
            CompoundTag fell = new CompoundTag();
            fallen.forEach(fell::m_128359_);
            tag.m_128365_("fallen", fell);
        }
        if (!locks.isEmpty()) {
            CompoundTag locked = new CompoundTag();
            locks.forEach(locked::m_128356_);
            tag.m_128365_("locks", locked);
        }
        if (!codex.isEmpty()) {
            CompoundTag recorded = new CompoundTag();
            codex.forEach(recorded::m_128405_);
            tag.m_128365_("codex", recorded);
        }

        if (sheet != null) {
            tag.m_128365_("sheet", SheetNbt.write(sheet));
            // character_level is written even with a sheet. On load, a readable sheet resets
            // debugLevel to 0.
            tag.m_128405_("character_level", sheet.level());
        } else if (unreadableSheet != null) {
            // The preserve rule for sheets: a sheet we could not read is a sheet we cannot prove
            // invalid, so the save keeps writing the exact compound it arrived with.
            tag.m_128365_("sheet", unreadableSheet.m_6426_());
            // A preserved but unreadable sheet leaves debugLevel as the level the player actually
            // has.
            tag.m_128405_("character_level", debugLevel);
        } else {
            tag.m_128405_("character_level", debugLevel);
        }
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        this.sheet = null; // a failed parse must not leave a previous holder's sheet behind
        this.unreadableSheet = null;
        // Read before the sheet. It is replaced by 0 below if the sheet parses.
        this.debugLevel = Math.max(0, tag.m_128451_("character_level"));
        this.xp = Math.max(0, tag.m_128454_("xp"));
        // 8 is the NBT string type, 4 is long and 10 is compound. Only a key of the right type is
        // read.
        this.nextClass = tag.m_128425_("next_class", 8) ? tag.m_128461_("next_class") : null;
        // Saves below version 4, or with no version (reads as 0), always load autoLevel as false.
        this.autoLevel = tag.m_128451_("data_version") >= 4 && tag.m_128471_("auto_level");
        this.creationOffered = tag.m_128471_("creation_offered");
        this.lastRestDay = tag.m_128425_("last_rest_day", 4)
                ? tag.m_128454_("last_rest_day") : NEVER_RESTED;

        prepared.clear();
        for (Tag t : tag.m_128437_("prepared", 10)) {
            CompoundTag s = (CompoundTag) t;
            List<String> meta = s.m_128441_("meta")
                    ? Arrays.stream(s.m_128461_("meta").split(",")).filter(k -> !k.isBlank()).toList()
                    : List.of();
            prepared.add(new PreparedSpell(s.m_128461_("class"), s.m_128461_("spell"),
                    s.m_128451_("level"), s.m_128471_("used"), meta));
        }
        // A missing key defaults to open.
        this.mayPrepare = !tag.m_128441_("may_prepare") || tag.m_128471_("may_prepare");
        codex.clear();
        CompoundTag recorded = tag.m_128469_("codex");
        for (String key : recorded.m_128431_()) {
            // Goes through recordInCodex, so saved levels below 1 are dropped.
            recordInCodex(key, recorded.m_128451_(key));
        }

        this.tollStacks = Math.max(0, tag.m_128451_("toll_stacks"));
        // Same rule as setToll: at least 1 tick with stacks, 0 without.
        this.tollTicks = tollStacks == 0 ? 0 : Math.max(1, tag.m_128451_("toll_ticks"));
        locks.clear();
        CompoundTag locked = tag.m_128469_("locks");
        for (String classId : locked.m_128431_()) locks.put(classId, locked.m_128454_(classId));
        fallen.clear();
        CompoundTag fell = tag.m_128469_("fallen");
        for (String classId : fell.m_128431_()) fallen.put(classId, fell.m_128461_(classId));

        poolsUsed.clear();
        CompoundTag pools = tag.m_128469_("pools_used");
        for (String pool : pools.m_128431_()) {
            poolsUsed.put(pool, pools.m_128451_(pool));
        }
        toggles.clear();
        for (Tag t : tag.m_128437_("toggles", 8)) {
            toggles.add(t.m_7916_());
        }
        cooldowns.clear();
        CompoundTag pauses = tag.m_128469_("cooldowns");
        for (String key : pauses.m_128431_()) {
            long[] v = pauses.m_128467_(key);
            // Only [readyAt, length] pairs are kept. Arrays of any other length are dropped.
            if (v.length == 2) cooldowns.put(key, v);
        }
        Arrays.fill(actionBar, "");
        ListTag bar = tag.m_128437_("action_bar", 8);
        // Entries past 36 are ignored. A shorter list leaves the remaining slots "".
        for (int i = 0; i < Math.min(bar.size(), actionBar.length); i++) {
            actionBar[i] = bar.m_128778_(i);
        }
        buffs.clear();
        for (Tag t : tag.m_128437_("buffs", 10)) {
            CompoundTag one = (CompoundTag) t;
            buffs.add(new ActiveBuff(one.m_128461_("spell"), one.m_128451_("cl"), one.m_128454_("until")));
        }

        if (tag.m_128425_("sheet", 10)) {
            CompoundTag raw = tag.m_128469_("sheet");
            try {
                this.sheet = SheetNbt.read(raw);
                this.debugLevel = 0; // a real sheet supersedes the debug override
            } catch (RuntimeException e) {
                // A sheet that fails to read loads as no sheet rather than aborting the whole
                // player load, but the raw compound is kept and written back at the next save.
                PathCraft.LOGGER.error(
                        "Could not read a saved character sheet; keeping it unchanged: {}", e.getMessage());
                // Copied so later changes to the incoming tag cannot alter what is written back.
                // The sheet stays null and debugLevel keeps the saved character_level.
                this.unreadableSheet = raw.m_6426_();
            }
        }
    }
}
