package co.elberio.PathCraft.druid;

import co.elberio.PathCraft.character.BuffService;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.SyncFormPacket;
import co.elberio.PathCraft.spell.CastService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Wild Shape — the state and the service. A form is a buff from a spell whose
 * "pathcraft:in_form" feature names the entity to turn into; disguise forms are the
 * faces of {@link Faces}. Taking a shape spends a use of the wild shape pool unless
 * the class level makes it at will.
 */
public final class WildShape {

    /**
     * Pool key shared by poolUsed and usePool below.
     */
    public static final String POOL = "wild_shape";

    /** An in-form spell, decoded once: what you turn into and how it behaves. */
    public record Form(String spellId, String entity, boolean climb, double fallMultiplier,
                       List<EffectSpec> effects, boolean driesOut, boolean disguise, List<String> kin) {}
    public record EffectSpec(String effect, int amplifier) {}

    public enum Result { SHAPED, RETURNED, CANNOT, UNKNOWN_FORM, TOO_LOW, NO_USES, BUSY, NOT_SHAPED }

    /** Other players' forms by entity id — client-side mirror. */
    private static final Map<Integer, String> REMOTE = new ConcurrentHashMap<>();

    /**
     * An empty entity id means "no form" and removes the entry rather than storing it.
     */
    public static void setRemote(int playerId, String entity) {
        if (entity.isEmpty()) REMOTE.remove(playerId); else REMOTE.put(playerId, entity);
    }

    public static void clearRemote() { REMOTE.clear(); }

    /** Decoded forms, memoized per SpellDef instance. */
    private static final Map<SpellDef, Optional<Form>> FORMS =
            Collections.synchronizedMap(new IdentityHashMap<>());

    /**
     * The cache is keyed by SpellDef identity, so a newly loaded SpellDef instance is decoded
     * again.
     */
    static Optional<Form> formOf(String spellId) {
        var spell = PathCraftData.characters().spell(spellId).orElse(null);
        if (spell == null) return Optional.empty();
        // Spells that are not forms are cached as empty, so they are never rescanned. The cached
        // Form keeps the spell id from its first decode.
        return FORMS.computeIfAbsent(spell, s -> {
            // Spells without a "features" parameter are never forms.
            if (!s.effect().params().has("features")) return Optional.empty();
            for (var f : BuffService.featuresOf(spellId)) {
                if (!f.is("pathcraft:in_form")) continue;
                List<EffectSpec> effects = new ArrayList<>();
                // An effect without an amplifier gets 0.
                if (f.params().has("effects")) for (var e : f.params().getAsJsonArray("effects")) {
                    var o = e.getAsJsonObject();
                    effects.add(new EffectSpec(o.get("effect").getAsString(),
                            o.has("amplifier") ? o.get("amplifier").getAsInt() : 0));
                }
                // The first in_form feature wins. Defaults are an empty entity, no climbing, a
                // fall multiplier of 1, and no disguise.
                return Optional.of(new Form(spellId, f.string("entity").orElse(""),
                        f.flag("climb", false), f.number("fall_multiplier", 1),
                        effects, f.flag("dries_out", false), f.flag("disguise", false),
                        f.strings("kin")));
            }
            return Optional.empty();
        });
    }

    /** The shape you are in — never a disguise face. */
    public static Optional<Form> current(Player player) { return running(player, false); }

    /** A disguise face you wear. */
    public static Optional<Form> disguised(Player player) { return running(player, true); }

    /**
     * Returns the first buff active at this game tick whose form matches the disguise flag.
     * Expired buffs still in the list are ignored.
     */
    private static Optional<Form> running(Player player, boolean disguise) {
        long now = player.m_9236_().m_46467_();
        for (var buff : CharacterEvents.of(player).buffs()) {
            if (!buff.activeAt(now)) continue;
            var form = formOf(buff.spell()).filter(f -> f.disguise() == disguise);
            if (form.isPresent()) return form;
        }
        return Optional.empty();
    }

    /** The entity id of the player's form — own buffs first, else the client mirror. */
    public static Optional<String> entityOf(Player player) {
        // A shape takes precedence over a worn face for hitbox and mirror.
        var own = current(player).or(() -> disguised(player));
        if (own.isPresent()) return Optional.of(own.get().entity());
        // Only the client falls back to the mirror, keyed by entity id. The server answers empty
        // for players with no own form.
        return player.m_9236_().f_46443_
                ? Optional.ofNullable(REMOTE.get(player.m_19879_())) : Optional.empty();
    }

    public static Optional<EntityType<?>> typeOf(Player player) {
        return entityOf(player).map(id -> ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(id)));
    }

    private static Optional<FeatureSpec> feature(CompiledCharacter c) {
        return c.featuresOfType("pathcraft:wild_shape").findFirst();
    }

    private static int classLevel(CompiledCharacter c, FeatureSpec f) {
        // A class with no levels counts as 0, so only the level-0 forms open.
        return c.classLevels().getOrDefault(f.string("class").orElse("pathcraft:druid"), 0);
    }

    /** Uses of the pool (Integer.MAX_VALUE = at will) — zero without the feature. */
    public static int uses(CompiledCharacter c) {
        // At the at_will_level (default 20) uses are unlimited. Otherwise uses are base + (level −
        // 4) / every. For example, 1 + (10 − 4) / 2 = 4 at level 10, and 1 at level 4 or below.
        return feature(c).map(f -> classLevel(c, f) >= f.integer("at_will_level", 20)
                ? Integer.MAX_VALUE
                : f.integer("uses_base", 1)
                + Math.max(0, classLevel(c, f) - 4) / Math.max(1, f.integer("every", 2)))
                .orElse(0);
    }

    /** Form spells the class level has opened. */
    public static List<String> available(CompiledCharacter c) {
        List<String> forms = new ArrayList<>();
        feature(c).ifPresent(f -> {
            int level = classLevel(c, f);
            // The feature must carry a "forms" array. Each entry needs both "level" and "spell".
            for (var e : f.params().getAsJsonArray("forms")) {
                var o = e.getAsJsonObject();
                if (level >= o.get("level").getAsInt()) forms.add(o.get("spell").getAsString());
            }
        });
        return forms;
    }

    /** Take a form (spending a use unless at will), or with no spell end the current one. */
    public static Result use(ServerPlayer player, String spellId) {
        if (spellId == null || spellId.isEmpty()) {
            if (current(player).isEmpty()) return Result.NOT_SHAPED;
            end(player);
            return Result.RETURNED;
        }
        var c = CharacterService.compiled(player);
        var feature = feature(c);
        if (feature.isEmpty()) return Result.CANNOT;
        int level = classLevel(c, feature.get());
        int open = -1;
        // If a spell is listed twice, the last entry's level wins.
        for (var e : feature.get().params().getAsJsonArray("forms")) {
            var o = e.getAsJsonObject();
            if (o.get("spell").getAsString().equals(spellId)) open = o.get("level").getAsInt();
        }
        // The spell must be listed and also decode to a form, or it is unknown.
        if (open < 0 || formOf(spellId).isEmpty()) return Result.UNKNOWN_FORM;
        if (level < open) return Result.TOO_LOW;
        if (CastService.casting(player)) return Result.BUSY;
        PlayerCharacter character = CharacterEvents.of(player);
        int capacity = uses(c);
        // At-will characters skip the pool check and never spend uses.
        if (capacity != Integer.MAX_VALUE && character.poolUsed(POOL) >= capacity) return Result.NO_USES;
        // Ending the old shape first keeps two form buffs from both being active. A worn face is
        // left alone.
        if (current(player).isPresent()) end(player);   // re-shaping replaces, never stacks
        if (capacity != Integer.MAX_VALUE) character.usePool(POOL, capacity, 1);
        // The shape buff gets the same duration formula as a face: seconds × 20 × class level.
        // With the default 1200 at level 6 this is 144000 ticks.
        BuffService.grant(player, spellId, level,
                (long) (feature.get().number("seconds_per_cl", 1200) * 20) * level);
        change(player);
        return Result.SHAPED;
    }

    /** End the shape — a worn disguise face survives it. */
    public static void end(ServerPlayer player) { end(player, false); }

    /** End the face — a shape survives it. */
    static void endFace(ServerPlayer player) { end(player, true); }

    private static void end(ServerPlayer player, boolean disguise) {
        // The buff list is copied, so ending buffs does not change the list being iterated.
        for (var buff : new ArrayList<>(CharacterEvents.of(player).buffs()))
            if (formOf(buff.spell()).filter(f -> f.disguise() == disguise).isPresent())
                BuffService.end(player, buff.spell());
        // This is always called, even when nothing ended. change() is a no-op when the form is
        // unchanged.
        change(player);
    }

    /** Last form synced per player (server-side). */
    private static final Map<UUID, String> KNOWN = new ConcurrentHashMap<>();

    /**
     * Detects a change of form against the last known one; on a change refreshes the
     * hitbox, plays the particles and sound, and syncs the form to clients.
     */
    public static void change(ServerPlayer player) {
        String now = entityOf(player).orElse("");
        // put records the new form and returns the previous one in a single step.
        String was = KNOWN.put(player.m_20148_(), now);
        // A first sighting with no form has nothing to announce.
        if (was == null && now.isEmpty()) return;
        if (now.equals(was == null ? "" : was)) return;
        // Re-running the size event applies the new form's hitbox and eye height.
        player.m_6210_();
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123759_,
                    player.m_20185_(), player.m_20186_() + player.m_20206_() / 2, player.m_20189_(),
                    16, 0.4, 0.4, 0.4, 0.04);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12054_, SoundSource.PLAYERS, 0.7F, 1.4F);
        }
        // Clients get the new form. An empty string clears their mirror.
        PathCraftNetwork.sendForm(player, new SyncFormPacket(player.m_19879_(), now));
    }

    public static String known(ServerPlayer player) {
        return KNOWN.getOrDefault(player.m_20148_(), "");
    }

    /**
     * Clearing the entry makes the next change() resend the form.
     */
    public static void forget(ServerPlayer player) { KNOWN.remove(player.m_20148_()); }

    public static void forgetAll() { KNOWN.clear(); }

    private WildShape() {}
}
