package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.druid.WildShape;
import co.elberio.PathCraft.item.ChargedItem;
import co.elberio.PathCraft.model.CastShape;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.Metamagic;
import co.elberio.PathCraft.model.PreparedSpell;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.model.SpellRef;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.SyncCastPacket;
import co.elberio.PathCraft.party.Teamwork;
import co.elberio.PathCraft.rage.Rage;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.ArmorWeights;
import co.elberio.PathCraft.rules.SpellMath;
import co.elberio.PathCraft.wizard.BondedObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Channels spells from prepared slots, bonded objects and spell items: slot spending,
 * {@link SpellEffects} for the actual effects, concentration against damage, and the
 * movement slow while casting.
 */
public final class CastService {

    public enum Result { ENRAGED, SHAPED, STARTED, CAST, UNKNOWN_SPELL, NOT_KNOWN, NOT_PREPARED, BUSY, NO_HAND, COOLDOWN, NO_TARGET }

    /** One channeling spell; the slot records which prepared instance pays on success (null: the bond pays). */
    record Channel(SpellDef spell, SpellService.Caster caster, int spellLevel,
                   long endTick, double damageTaken, int concentration, SpellRef slot,
                   List<String> metamagic, int baseLevel, ItemUse item) {
        /**
         * For casts without an item: a prepared slot, the bond, or a cantrip.
         */
        Channel(SpellDef spell, SpellService.Caster caster, int spellLevel, long endTick,
                double damageTaken, int concentration, SpellRef slot, List<String> metamagic,
                int baseLevel) {
            this(spell, caster, spellLevel, endTick, damageTaken, concentration, slot,
                    metamagic, baseLevel, null);
        }

        Channel hurt(double more) {
            return new Channel(spell, caster, spellLevel, endTick, damageTaken + more,
                    concentration, slot, metamagic, baseLevel, item);
        }
    }

    /** The hand a spell-item cast started from, a copy of the item to check it against, and its caster level. */
    record ItemUse(InteractionHand hand, ItemStack template, int casterLevel) {}

    public static final TagKey<Item> SPELL_FOCUS = TagKey.m_203882_(Registries.f_256913_,
            Objects.requireNonNull(ResourceLocation.m_135820_("pathcraft:spell_focus")));

    /** The casting penalty: −35% movement. */
    private static final UUID SLOW = UUID.nameUUIDFromBytes(
            "pathcraft:casting_slow".getBytes(StandardCharsets.UTF_8));
    private static final double SLOW_AMOUNT = -0.35;

    /**
     * There is at most one channel per player UUID; casting() and the BUSY checks rely on this.
     */
    private static final Map<UUID, Channel> CHANNELS = new HashMap<>();
    /** What each caster last cast from a slot — the spell a bonded-object recast repeats. */
    private static final Map<UUID, String> LAST = new HashMap<>();

    /**
     * How long a spell takes to cast, in ticks. With rituals turned off, a ritual
     * takes a full round instead.
     */
    public static int channelTicks(SpellDef spell) {
        if (spell.castingTime().ritual() && !PathCraftConfig.RITUALS.get())
            return SpellDef.CastingTime.FULL_ROUND.channelTicks();
        return spell.castingTime().channelTicks();
    }

    public static boolean casting(ServerPlayer player) {
        return CHANNELS.containsKey(player.m_20148_());
    }

    public static Result begin(ServerPlayer player, String spellRef) { return begin(player, spellRef, false); }

    /** The most recent spell this caster cast from a slot. */
    public static Optional<String> lastCast(ServerPlayer player) {
        return Optional.ofNullable(LAST.get(player.m_20148_()));
    }

    /**
     * Bonded object: recast the last spell cast from a slot, paid for by the bond
     * instead of a prepared slot.
     */
    public static Result beginBond(ServerPlayer player) {
        String last = LAST.get(player.m_20148_());
        return last == null ? Result.UNKNOWN_SPELL : begin(player, last, true);
    }

    private static Result begin(ServerPlayer player, String spellRef, boolean bond) {
        SpellRef ref = SpellRef.parse(spellRef);
        String spellId = ref.spellId();
        SpellDef spell = SpellService.spell(spellId);
        if (spell == null) return Result.UNKNOWN_SPELL;
        if (casting(player)) return Result.BUSY;
        if (Rage.raging(player)) return Result.ENRAGED;
        if (WildShape.current(player).isPresent()) return Result.SHAPED;
        PlayerCharacter character = CharacterEvents.of(player);
        // Which book this spell costs — the highest-leveled casting class that knows it.
        SpellService.Caster caster = null;
        int baseLevel = -1;
        for (var candidate : SpellService.casters(player)) {
            Integer level = SpellService.book(player, candidate).get(spellId);
            // The comparison is strict, so on equal class levels the caster listed first keeps the
            // spell.
            if (level != null && (caster == null || candidate.classLevel() > caster.classLevel())) {
                caster = candidate;
                baseLevel = level;
            }
        }
        if (caster == null) return Result.NOT_KNOWN;
        CompiledCharacter compiled = CharacterService.compiled(player);
        // Metamagic raises the slot level; an unusable set, or metamagic on a cantrip, fails.
        int cost = Metamagic.slotCost(ref.metamagic(), Metamagic.costs(compiled));
        if (cost < 0 || cost > 0 && baseLevel == 0) return Result.NOT_KNOWN;
        // Example: a level-2 spell with metamagic costing 1 needs a level-3 slot.
        int slotLevel = baseLevel + cost;
        SpellRef slot = ref;
        boolean spontaneous = false;
        // A spontaneous caster's cantrips need no slot. A prepared caster's cantrips still need a
        // prepared copy, which findSlot accepts even when it is used.
        boolean knownCantrip = slotLevel == 0 && caster.casting().spontaneous();
        if (bond) {
            // The bond pays — any level but cantrips; the recast names no slot.
            if (slotLevel < 1 || !BondedObject.available(player)) return Result.NOT_PREPARED;
            knownCantrip = false;
            // A null slot marks the bond as the payer for finish, spend and refund.
            slot = null;
        } else if (!knownCantrip && findSlot(character, caster.classId(), ref, slotLevel) < 0) {
            // No prepared copy — try a spontaneous slot of this level instead.
            var given = Spontaneous.slotFor(compiled, character.prepared(),
                    caster.classId(), spellId, slotLevel, ChannelService.negative(character));
            if (given.isEmpty()) return Result.NOT_PREPARED;
            slot = given.get().ref();
            spontaneous = true;
        }
        Optional<Component> hint = SpellEffects.precheck(player, spell, caster.casterLevel());
        if (hint.isPresent()) {
            player.m_5661_(hint.get(), true);
            return Result.NO_TARGET;
        }
        long now = player.m_9236_().m_46467_();
        // Only level-0 casts wait on the cantrip cooldown that spend() sets.
        if (slotLevel == 0 && now < character.cantripReadyTick()) return Result.COOLDOWN;
        if (spell.has("somatic") && !handFree(player)
                && compiled.featuresOfType("pathcraft:still_spell").findAny().isEmpty()) return Result.NO_HAND;
        if (spell.has("verbal") && compiled.featuresOfType("pathcraft:silent_spell").findAny().isEmpty())
            player.m_9236_().m_220400_(player, GameEvent.f_223709_, player.m_20182_());
        int ability = Abilities.modifier(CharacterRules.abilityScore(compiled, caster.casting().ability()));
        int concentration = SpellMath.concentrationBonus(caster.casterLevel(), ability,
                (int) compiled.featuresOfType("pathcraft:concentration_bonus")
                        .mapToDouble(f -> f.number("value", 0)).sum()
                        + (int) Teamwork.bonusNear(player, "pathcraft:shielded_caster",
                                "pathcraft:teamwork_concentration", "value", 2.5));
        // Metamagic may stretch the channel, depending on whether the cast is spontaneous.
        int ticks = Metamagic.channelTicks(channelTicks(spell), ref.metamagic(), spontaneous);
        Channel channel = new Channel(spell, caster, slotLevel, now + ticks, 0,
                concentration, slot, ref.metamagic(), baseLevel);
        // A zero-tick cast resolves at once without entering CHANNELS, so no slow is applied and
        // no cast packet is sent.
        if (ticks == 0) return finish(player, channel) ? Result.CAST : Result.NO_TARGET;
        CHANNELS.put(player.m_20148_(), channel);
        slow(player, true);
        announce(player, channel, ticks);
        return Result.STARTED;
    }

    // ===== spell items =====

    /** Cast the spell stored in the item in {@code hand}. The channel, concentration,
     *  and precheck work as for a prepared cast. */
    public static Result beginItem(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        Optional<SpellItemData> data = SpellItemData.of(stack);
        if (data.isEmpty()) return Result.UNKNOWN_SPELL;
        SpellDef spell = SpellService.spell(data.get().spell());
        if (spell == null) return Result.UNKNOWN_SPELL;
        if (casting(player)) return Result.BUSY;
        if (Rage.raging(player)) return Result.ENRAGED;
        if (WildShape.current(player).isPresent()) return Result.SHAPED;
        // Zero charges means the item is spent. A negative count skips both charge checks.
        if (data.get().charges() == 0) {
            player.m_5661_(Component.m_237115_("pathcraft.item.spent"), true);
            return Result.NOT_PREPARED;
        }
        int cost = chargeCost(stack, spell);
        if (data.get().charges() > 0 && data.get().charges() < cost) {
            player.m_5661_(Component.m_237110_("pathcraft.item.staff.not_enough",
                    cost, data.get().charges()), true);
            return Result.NOT_PREPARED;
        }
        int cl = data.get().casterLevel();
        // The item check may refuse the use; the refusal shows the Use Magic Device bonus and DC.
        ItemCasting.Use use = ItemCasting.check(player, spell, cl, stack);
        if (!use.allowed()) {
            player.m_5661_(
                    Component.m_237110_(use.refusal(), use.umdBonus(), use.umdDc()), true);
            return Result.NOT_KNOWN;
        }
        Optional<Component> hint = SpellEffects.precheck(player, spell, cl);
        if (hint.isPresent()) { player.m_5661_(hint.get(), true); return Result.NO_TARGET; }
        CompiledCharacter compiled = CharacterService.compiled(player);
        if (spell.has("somatic") && !handFree(player)
                && compiled.featuresOfType("pathcraft:still_spell").findAny().isEmpty())
            return Result.NO_HAND;
        if (spell.has("verbal") && compiled.featuresOfType("pathcraft:silent_spell").findAny().isEmpty())
            player.m_9236_().m_220400_(player, GameEvent.f_223709_, player.m_20182_());
        long now = player.m_9236_().m_46467_();
        int concentration = SpellMath.concentrationBonus(cl, use.abilityModifier(),
                (int) compiled.featuresOfType("pathcraft:concentration_bonus")
                        .mapToDouble(f -> f.number("value", 0)).sum());
        int ticks = channelTicks(spell) + use.extraTicks(); // the item check may add time
        // Item casts have no caster and no metamagic. The slot reference is the bare spell, and
        // the item's spell level serves as the base level too.
        Channel channel = new Channel(spell, null, use.spellLevel(), now + ticks, 0,
                concentration, SpellRef.parse(spell.id()), List.of(), use.spellLevel(),
                new ItemUse(hand, stack.m_41777_(), cl));
        if (ticks == 0) return finishItem(player, channel) ? Result.CAST : Result.NO_TARGET;
        CHANNELS.put(player.m_20148_(), channel);
        slow(player, true);
        announce(player, channel, ticks);
        return Result.STARTED;
    }

    private static boolean finishItem(ServerPlayer player, Channel channel) {
        ItemUse use = channel.item();
        ItemStack held = player.m_21120_(use.hand());
        // Item and data are compared against the copy taken at the start. A swapped hand or a
        // changed charge count fails the cast without spending anything.
        if (!ItemStack.m_150942_(held, use.template())) return false; // moved or replaced
        // The effect uses the item's own caster level at full potency.
        SpellEffects.Context ctx = new SpellEffects.Context(player, channel.spell(),
                use.casterLevel(), channel.spellLevel(), CharacterService.compiled(player),
                1.0);
        if (!SpellEffects.apply(ctx)) return false;
        spendItem(player, channel);
        // A rollback brings the item back with its charges remaining, not fresh.
        ctx.refund().set(() -> giveBack(player, use.template()));
        return true;
    }

    /** Pays for an item cast: charges off a charged item, or one item used up. */
    private static void spendItem(ServerPlayer player, Channel channel) {
        ItemUse use = channel.item();
        ItemStack held = player.m_21120_(use.hand());
        if (!ItemStack.m_150942_(held, use.template())) return; // left the slot mid-cast
        SpellItemData data = SpellItemData.of(held).orElse(null);
        int cost = chargeCost(held, channel.spell());
        // A free use is decided before any cost is taken and leaves the charges as they are. Only
        // a charged item with at least one charge can get one.
        if (data != null && data.charges() >= 1 && held.m_41720_() instanceof ChargedItem
                && ItemCasting.freeCharge(player, held)) return; // a free use: no charge
        // At or below the cost, the use empties the item: a charged item with at least one charge
        // is kept at 0 charges, and anything else loses one from its stack. Above the cost, the
        // cost is taken off. Example: 5 charges at cost 2 leave 3, and 2 charges at cost 2 leave
        // the charged item at 0. A negative charge count also lands here and shrinks the stack.
        if (data == null || data.charges() <= cost)
            if (data != null && data.charges() >= 1 && held.m_41720_() instanceof ChargedItem)
                SpellItemData.write(held, data.spell(), data.casterLevel(), 0); // a charged item stays, empty
            else held.m_41774_(1);
        else SpellItemData.write(held, data.spell(), data.casterLevel(),
                data.charges() - cost);
    }

    /** Charges one use spends: a charged item's per-spell cost, at least 1; anything else costs 1. */
    private static int chargeCost(ItemStack stack, SpellDef spell) {
        // Math.max keeps a zero or negative per-spell cost from making a use free.
        return stack.m_41720_() instanceof ChargedItem charged
                ? Math.max(1, charged.chargeCost(spell)) : 1;
    }

    /** Return the item after a rolled-back cast, remaining charges intact. */
    private static void giveBack(ServerPlayer player, ItemStack template) {
        ItemStack back = template.m_41777_();
        // The count is forced to 1 so that a cast started from a stack returns a single item.
        back.m_41764_(1);
        if (player.m_213877_()) return; // the player has left the world
        SpellItemData data = SpellItemData.of(back).orElse(null);
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            // A charge is restored in hand only if the item has a known, non-negative charge
            // count, was not used up by the cast, the held item matches the copy, and it stores
            // the same spell. Only this cast's cost is added back, or 1 if the spell is no longer
            // registered.
            if (data != null && data.charges() >= 0
                    && (back.m_41720_() instanceof ChargedItem || data.charges() > 1)
                    && ItemStack.m_41656_(held, back)
                    && SpellItemData.of(held).filter(d -> d.spell().equals(data.spell())).isPresent()) {
                SpellItemData now = SpellItemData.of(held).orElseThrow();
                var spell = SpellService.spell(now.spell());
                SpellItemData.write(held, now.spell(), now.casterLevel(),
                        now.charges() + (spell == null ? 1 : chargeCost(held, spell))); // only the cost restored
                return;
            }
        }
        // No longer held: the item goes back into the inventory, or drops if it is full.
        if (!player.m_150109_().m_36054_(back)) player.m_36176_(back, false);
    }

    /** Arcane spell failure: armor's %, lifted for armor the class was cleared to cast in. */
    public static double arcaneFailure(CompiledCharacter compiled, SpellService.Caster caster) {
        double asf = compiled.armor().arcaneSpellFailure();
        // With no failure chance, or no class to check against, the armor's value is returned as
        // is.
        if (asf <= 0 || caster == null) return asf;
        boolean cleared = compiled.featuresOfType("pathcraft:armored_casting").anyMatch(f ->
                f.string("class").orElse("").equals(caster.classId())
                && compiled.armor().weight().ordinal() <= ArmorWeights.Weight.valueOf(
                        f.string("weight").orElse("light").toUpperCase(Locale.ROOT)).ordinal());
        return cleared ? 0 : asf;
    }

    /** Does the player have an unspent prepared copy of this spell? */
    public static boolean hasPreparedSlot(Player player, String spellId) {
        return slotIndex(player, spellId) >= 0;
    }

    /** Consume one prepared copy of this spell. */
    public static boolean spendPreparedSlot(ServerPlayer player, String spellId) {
        PlayerCharacter character = CharacterEvents.of(player);
        int index = slotIndex(player, spellId);
        if (index < 0) return false;
        List<PreparedSpell> list = new ArrayList<>(character.prepared());
        list.set(index, list.get(index).asUsed(true));
        character.setPrepared(list);
        // Spending any slot clears mayPrepare, as spend() does.
        character.setMayPrepare(false);
        return true;
    }

    /** Counts the unspent prepared copies of the spell together with the unspent open
     *  slots of its level for each spontaneous class that knows it. */
    public static int preparedSlots(Player player, String spellId) {
        SpellRef ref = SpellRef.parse(spellId);
        int count = (int) CharacterEvents.of(player).prepared().stream()
                .filter(p -> p.spellLevel() > 0 && !p.used()
                        && p.ref().equals(ref))
                .count();
        for (var caster : SpellService.casters(player)) {
            Integer level = caster.casting().spontaneous()
                    ? SpellService.book(player, caster).get(ref.spellId()) : null;
            if (level == null || level < 1) continue;
            count += (int) CharacterEvents.of(player).prepared().stream()
                    .filter(p -> p.open() && p.classId().equals(caster.classId())
                            && p.spellLevel() == level && !p.used())
                    .count();
        }
        return count;
    }

    /** Is there an unspent prepared slot of exactly {@code level}? */
    public static boolean hasUnspentSlotOfLevel(Player player, int level) {
        return levelIndex(player, level) >= 0;
    }

    /** Spend one unspent slot of exactly {@code level}. */
    public static boolean spendUnspentSlotOfLevel(ServerPlayer player, int level) {
        PlayerCharacter character = CharacterEvents.of(player);
        int index = levelIndex(player, level);
        if (index < 0) return false;
        List<PreparedSpell> list = new ArrayList<>(character.prepared());
        list.set(index, list.get(index).asUsed(true));
        character.setPrepared(list);
        character.setMayPrepare(false);
        return true;
    }

    private static int levelIndex(Player player, int level) {
        var list = CharacterEvents.of(player).prepared();
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).spellLevel() == level && level > 0 && !list.get(i).used())
                return i;
        return -1;
    }

    private static int slotIndex(Player player, String spellId) {
        PlayerCharacter character = CharacterEvents.of(player);
        SpellRef ref = SpellRef.parse(spellId);
        var list = character.prepared();
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).spellLevel() > 0 && !list.get(i).used()
                    && list.get(i).ref().equals(ref))
                return i;
        // Second pass: an unspent open slot at the level each spontaneous class knows the spell
        // at, with no metamagic cost added.
        for (var caster : SpellService.casters(player)) {
            Integer level = caster.casting().spontaneous()
                    ? SpellService.book(player, caster).get(ref.spellId()) : null;
            if (level == null || level < 1) continue;
            for (int i = 0; i < list.size(); i++) {
                var slot = list.get(i);
                if (slot.open() && slot.classId().equals(caster.classId())
                        && slot.spellLevel() == level && !slot.used())
                    return i;
            }
        }
        return -1;
    }

    // ===== resolution =====

    static void tick(ServerPlayer player) {
        Channel channel = CHANNELS.get(player.m_20148_());
        if (channel == null) return;
        long now = player.m_9236_().m_46467_();
        // A dead caster's channel ends without a message and without spending anything.
        if (!player.m_6084_()) cancel(player, false);
        else if (now >= channel.endTick()) {
            // The channel is removed and the slow lifted before finish() runs, so a failed finish
            // leaves no channel behind. A failed finish also spends nothing.
            CHANNELS.remove(player.m_20148_());
            slow(player, false);
            finish(player, channel);
        }
    }

    /** Damage while channeling: accumulates, and a failed concentration check loses the spell. */
    static void damaged(ServerPlayer player, double amount) {
        Channel channel = CHANNELS.get(player.m_20148_());
        if (channel == null) return;
        // Channel is immutable, so the damaged copy has to be stored back. This way damage adds up
        // across every hit taken during one channel.
        channel = channel.hurt(amount);
        if (!SpellMath.concentrationHolds(channel.damageTaken(), channel.spellLevel(),
                channel.concentration())) {
            // lose() removes the channel itself, so nothing is put back here.
            lose(player, channel); // the cast is spent against concentration, not restored
        } else CHANNELS.put(player.m_20148_(), channel);
    }

    /** Concentration broke under damage: the cast is spent, never refunded. */
    private static void lose(ServerPlayer player, Channel channel) {
        CHANNELS.remove(player.m_20148_());
        slow(player, false);
        spend(player, channel);
        player.m_5661_(Component.m_237110_("pathcraft.spell.lost",
                Component.m_237113_(channel.spell().id().substring(channel.spell().id().indexOf(':') + 1))), true);
    }

    public static void cancel(ServerPlayer player, boolean tellPlayer) {
        // Cancelling spends nothing: the slot, bond or item stays as it was.
        if (CHANNELS.remove(player.m_20148_()) != null) {
            slow(player, false);
            if (tellPlayer) player.m_5661_(Component.m_237115_("pathcraft.spell.cancelled"), true);
        }
    }

    private static boolean finish(ServerPlayer player, Channel channel) {
        if (channel.item() != null) return finishItem(player, channel);
        PlayerCharacter character = CharacterEvents.of(player);
        // This is computed the same way as in begin(); such a cast has no slot to find.
        boolean knownCantrip = channel.spellLevel() == 0 && channel.caster().casting().spontaneous();
        // The slot may have been spent, reshuffled, forgotten, or rolled back here.
        if (channel.slot() != null && !knownCantrip
                && findSlot(character, channel.caster().classId(), channel.slot(),
                        channel.spellLevel()) < 0) return false;
        // So may the bond.
        if (channel.slot() == null && !BondedObject.available(player)) return false;
        CompiledCharacter compiled = CharacterService.compiled(player);
        double asf = SpellMath.failureMultiplier(arcaneFailure(compiled, channel.caster()),
                channel.spell().has("somatic"));
        // The DC reads the level the metamagic climbed to; the numbers read the spell.
        SpellEffects.Context ctx = new SpellEffects.Context(player, channel.spell(),
                channel.caster().casterLevel(), channel.baseLevel()
                        + Metamagic.dcLevels(channel.metamagic()),
                compiled, asf, 0, channel.metamagic());
        // Read before spend(), which clears mayPrepare, so that the refund can put this earlier
        // value back.
        boolean mayPrepare = CharacterEvents.of(player).mayPrepare();
        // The held charge is taken before the effect runs. It is put back if the effect fails, and
        // expired only after the cast succeeds.
        HeldCharges.Charge older = HeldCharges.take(player); // the new cast replaces any held charge
        if (!SpellEffects.apply(ctx)) {
            HeldCharges.restore(player, older);
            return false;
        }
        spend(player, channel);
        // The bond remembers only a cast from a real slot, and only by reference.
        if (channel.slot() != null && channel.spellLevel() > 0)
            LAST.put(player.m_20148_(), new SpellRef(channel.spell().id(),
                    channel.metamagic()).encode());
        // A rollback restores the slot.
        ctx.refund().set(() -> refund(player, channel, mayPrepare));
        if (older != null) HeldCharges.expire(older, "pathcraft.spell.charge_ended");
        return true;
    }

    private static void spend(ServerPlayer player, Channel channel) {
        if (channel.item() != null) { spendItem(player, channel); return; }
        if (channel.slot() == null) { BondedObject.spend(player); return; }
        PlayerCharacter character = CharacterEvents.of(player);
        // Cantrips spend no slot. Instead they start a gap derived from the channel time, stored
        // both as the ready tick that begin() checks and as the shown cooldown.
        if (channel.spellLevel() == 0) {
            long gap = SpellMath.cantripGap(channelTicks(channel.spell()));
            character.setCantripReadyTick(player.m_9236_().m_46467_() + gap);
            character.setCooldown("cantrip", player.m_9236_().m_46467_() + gap, gap);
            return;
        }
        int slot = findSlot(character, channel.caster().classId(), channel.slot(),
                channel.spellLevel());
        // A slot that is gone by now is simply not spent.
        if (slot >= 0) {
            List<PreparedSpell> list = new ArrayList<>(character.prepared());
            list.set(slot, list.get(slot).asUsed(true));
            character.setPrepared(list);
            character.setMayPrepare(false);
        }
    }

    private static void refund(ServerPlayer player, Channel channel, boolean mayPrepare) {
        // Nothing to restore once the player has left the world.
        if (player.m_213877_()) return;
        PlayerCharacter character = CharacterEvents.of(player);
        // A bond-paid cast is refunded through the bond before any slot lookup. Cantrips restore
        // nothing.
        if (channel.slot() == null) { BondedObject.refund(player); return; }
        if (channel.spellLevel() > 0) {
            List<PreparedSpell> list = character.prepared();
            for (int i = 0; i < list.size(); i++) {
                PreparedSpell slot = list.get(i);
                // The first used slot with the same class, reference and level is restored. It
                // only has to match the spent one, not be the same entry.
                if (slot.used() && slot.classId().equals(channel.caster().classId())
                        && slot.ref().equals(channel.slot())
                        && slot.spellLevel() == channel.spellLevel()) {
                    List<PreparedSpell> updated = new ArrayList<>(list);
                    updated.set(i, slot.asUsed(false));
                    character.setPrepared(updated);
                    character.setMayPrepare(mayPrepare);
                    return;
                }
            }
            // No used slot matches: nothing to restore.
        }
    }

    /**
     * Returns the index of the first slot in this class that can pay for the reference, or -1.
     */
    private static int findSlot(PlayerCharacter character, String classId, SpellRef ref,
                                int slotLevel) {
        List<PreparedSpell> list = character.prepared();
        for (int i = 0; i < list.size(); i++) {
            PreparedSpell slot = list.get(i);
            if (slot.classId().equals(classId) && slot.ref().equals(ref)
                    && (slotLevel == 0 || !slot.used()) // cantrips spend no slot
                    && (!slot.open() || slot.spellLevel() == slotLevel)) // open slots must match the level
                return i;
        }
        return -1;
    }

    /** Which slot would pay a spontaneous cast of {@code ref}, over every class that
     *  knows the spell at level 1 or higher, metamagic cost included. */
    public static Optional<PreparedSpell> spontaneousSlot(ServerPlayer player, SpellRef ref) {
        CompiledCharacter compiled = CharacterService.compiled(player);
        int cost = Metamagic.slotCost(ref.metamagic(), Metamagic.costs(compiled));
        if (cost < 0) return Optional.empty();
        PlayerCharacter character = CharacterEvents.of(player);
        for (var caster : SpellService.casters(player)) {
            Integer base = SpellService.book(player, caster).get(ref.spellId());
            if (base == null || base < 1) continue;
            var given = Spontaneous.slotFor(compiled, character.prepared(), caster.classId(),
                    ref.spellId(), base + cost, ChannelService.negative(character));
            if (given.isPresent()) return given;
        }
        return Optional.empty();
    }

    /** Somatic spells need a free hand or a spell focus in either. */
    static boolean handFree(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            // One hand that is empty or holds a spell focus is enough.
            if (stack.m_41619_() || stack.m_204117_(SPELL_FOCUS)) return true;
        }
        return false;
    }

    private static void announce(ServerPlayer player, Channel channel, int ticks) {
        // Item casts have no caster, so the item's caster level sizes the range. With neither,
        // level 1 is used.
        int casterLevel = channel.caster() != null ? channel.caster().casterLevel()
                : channel.item() != null ? channel.item().casterLevel() : 1;
        CastShape.Area area = CastShape.of(channel.spell().effect(), channel.metamagic());
        double range = SpellTargeting.rangeBlocks(channel.spell().range(), casterLevel)
                * Metamagic.rangeScale(channel.metamagic());
        PathCraftNetwork.sendCast(player, new SyncCastPacket(channel.spell().id(),
                player.m_9236_().m_46467_(), ticks, area.kind(), (float) area.size(),
                (float) area.halfAngle(), (float) range));
    }

    private static void slow(ServerPlayer player, boolean on) {
        // The client's cast display is cleared even when the player has no movement attribute.
        if (!on) PathCraftNetwork.sendCast(player, SyncCastPacket.NONE);
        AttributeInstance attr = player.m_21051_(Attributes.f_22279_);
        if (attr == null) return;
        // The modifier is removed first so that turning the slow on twice never adds the same UUID
        // again, and so that turning it off leaves none.
        attr.m_22120_(SLOW);
        // MULTIPLY_TOTAL at −0.35 scales final speed by 0.65, so 0.1 becomes 0.065.
        if (on) attr.m_22118_(new AttributeModifier(SLOW, "PathCraft casting",
                SLOW_AMOUNT, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    public static long ticksLeft(ServerPlayer player) {
        Channel channel = CHANNELS.get(player.m_20148_());
        // Returns −1 when not casting, and 0 once the end tick has passed but tick() has not
        // resolved the cast yet.
        return channel == null ? -1 : Math.max(0, channel.endTick() - player.m_9236_().m_46467_());
    }

    public static Optional<String> current(ServerPlayer player) {
        Channel channel = CHANNELS.get(player.m_20148_());
        return channel == null ? Optional.empty() : Optional.of(channel.spell().id());
    }

    private CastService() {}
}
