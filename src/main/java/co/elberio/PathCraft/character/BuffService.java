package co.elberio.PathCraft.character;

import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.death.DeathsToll;
import co.elberio.PathCraft.model.ActiveBuff;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.SpellDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Timed buffs on players. Each {@link ActiveBuff} names a spell; the features
 * that spell's effect lists are granted while the buff runs, and the player's
 * effects are re-applied whenever the set of running buffs changes.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class BuffService {

    /** Last applied buff signature per player, to re-apply only on change. */
    private static final Map<UUID, List<String>> APPLIED = new ConcurrentHashMap<>();

    private BuffService() {}

    /** The features of a player's still-active buffs, plus those of the death toll. */
    public static List<FeatureSpec> activeFeatures(PlayerCharacter character, long gameTime) {
        List<FeatureSpec> features = new ArrayList<>();
        for (ActiveBuff buff : character.buffs()) {
            if (buff.activeAt(gameTime)) {
                // features the buff grants only at a high enough caster level
                for (FeatureSpec f : featuresOf(buff.spell())) {
                    // min_cl defaults to 0, so such features always apply; with min_cl 5, a caster
                    // level 4 buff withholds them.
                    if (f.integer("min_cl", 0) <= buff.casterLevel()) features.add(f);
                }
            }
        }
        // Death-toll features are added whether or not any buff runs.
        features.addAll(DeathsToll.features(character.tollStacks()));
        return features;
    }

    /** The features listed in a spell's effect parameters, or none. */
    public static List<FeatureSpec> featuresOf(String spellId) {
        SpellDef spell = PathCraftData.characters().spell(spellId).orElse(null);
        // A missing spell, or one with no "features" parameter, grants nothing.
        if (spell == null || !spell.effect().params().has("features")) return List.of();
        return FeatureSpec.parseList(spell.effect().params().get("features"));
    }

    /**
     * Apply a buff to a player, replacing any same-spell buff. Whatever max
     * health the change adds is healed at once.
     */
    public static void grant(ServerPlayer target, String spellId,
                             int casterLevel, long durationTicks) {
        PlayerCharacter character = CharacterEvents.of(target);
        long now = target.m_9236_().m_46467_();
        List<ActiveBuff> next = new ArrayList<>();
        for (ActiveBuff b : character.buffs()) {
            // Expired buffs are dropped here as well as same-spell ones.
            if (b.activeAt(now) && !b.spell().equals(spellId)) next.add(b); // drop same-spell and expired, keep others
        }
        next.add(new ActiveBuff(spellId, casterLevel, now + durationTicks));
        character.setBuffs(next);
        // re-apply immediately so the bonus takes effect now
        float before = target.m_21233_();
        // Regranting the same spell at the same caster level leaves the signature unchanged, so
        // effects are not re-applied.
        refresh(target);
        CharacterEffects.healBy(target, target.m_21233_() - before);
    }

    /** End a player's buff of the given spell. Returns whether one ended. */
    public static boolean end(ServerPlayer player, String spellId) {
        PlayerCharacter character = CharacterEvents.of(player);
        List<ActiveBuff> next = new ArrayList<>(character.buffs());
        // Matches expired entries too, so true may mean only an expired buff of that spell was
        // dropped.
        boolean removed = next.removeIf(b -> b.spell().equals(spellId));
        if (removed) {
            character.setBuffs(next);
            refresh(player);
        }
        return removed;
    }

    /** The spell ids of a player's currently-active buffs. */
    public static List<String> running(Player player) {
        long now = player.m_9236_().m_46467_();
        return CharacterEvents.of(player).buffs().stream()
            .filter(b -> b.activeAt(now)).map(ActiveBuff::spell).toList();
    }

    /**
     * Prune expired buffs and re-apply the player's effects if the set has
     * changed. Cheap to call often (signature comparison).
     */
    public static void refresh(ServerPlayer player) {
        PlayerCharacter character = CharacterEvents.of(player);
        long now = player.m_9236_().m_46467_();
        List<ActiveBuff> alive = character.buffs().stream().filter(b -> b.activeAt(now)).toList();
        // Stored only when something expired, so an unchanged list is not rewritten.
        if (alive.size() != character.buffs().size()) character.setBuffs(alive);

        // Sorted spell@casterLevel entries, e.g. [bless@3, haste@5], so grant order does not
        // change the signature.
        List<String> signature = new ArrayList<>(alive.stream()
            .map(b -> b.spell() + "@" + b.casterLevel()).sorted().toList());
        // The first call for a player finds no previous signature, so effects are always applied
        // then.
        List<String> previous = APPLIED.put(player.m_20148_(), signature);
        if (!signature.equals(previous)) {
            CharacterEffects.apply(player);
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END
            && event.player instanceof ServerPlayer player
            && player.f_19797_ % 20 == 0) {
            refresh(player);
        }
    }

    /**
     * While a buff grants freedom of movement, these effects are removed every
     * 5 ticks.
     */
    @SubscribeEvent
    public static void onFreedomTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        if (player.f_19797_ % 5 != 0) return;
        // Cheap exit before compiling the character: no buffs, nothing to check.
        if (CharacterEvents.of(player).buffs().isEmpty()) return;
        if (CharacterService.compiled(player)
            .featuresOfType("pathcraft:freedom_of_movement").findAny().isEmpty()) return;
        player.m_21195_(MobEffects.f_19597_);
        player.m_21195_(MobEffects.f_19620_);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the signature makes the next refresh after login re-apply effects.
        APPLIED.remove(event.getEntity().m_20148_());
    }
}
