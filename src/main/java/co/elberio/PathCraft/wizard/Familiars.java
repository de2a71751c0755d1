package co.elberio.PathCraft.wizard;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.companion.Companions;
import co.elberio.PathCraft.companion.Summons;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CompanionDef;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.spell.SpellEffects;
import co.elberio.PathCraft.travel.Travel;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The wizard's familiar: a {@link Companions} record whose definition has sort
 *  FAMILIAR, called or recalled through the {@code pathcraft:familiar} feature.
 *  A lost familiar stays away until the {@code familiar_lost} pool is cleared.
 *  The {@code kind} parameter names the companion record to summon. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Familiars {

    /**
     * Like the bond, a pool of one. Any use means lost until the pool is cleared.
     */
    public static final String LOST = "familiar_lost";
    /**
     * look() compares squared: 24 blocks gives 576.
     */
    public static final double NEAR_RANGE = 24.0;

    public enum Result { CALLED, RECALLED, NO_FAMILIAR, LOST, NO_ROOM }

    /** This wizard's familiar feature, if any. */
    public static Optional<FeatureSpec> feature(CompiledCharacter c) {
        return c.featuresOfType("pathcraft:familiar").findFirst();
    }

    /** Familiar level = the levels in the feature's class (wizard by default)
     *  plus the feature's {@code level_offset}, at least 1. */
    public static int level(CompiledCharacter c, FeatureSpec f) {
        // Example: wizard 3 with level_offset -5 gives max(1, -2) = 1. No levels in the class and
        // no offset also gives 1.
        return Math.max(1, c.classLevels().getOrDefault(f.string("class").orElse("pathcraft:wizard"), 0)
                + f.integer("level_offset", 0));
    }

    /** Is this mob a PathCraft familiar (a record with sort FAMILIAR)? */
    public static boolean isFamiliar(Mob mob) {
        // A mob without a record, or whose record has no definition, is not a familiar.
        return Companions.data(mob).flatMap(Companions::def)
                .map(d -> d.sort() == CompanionDef.Sort.FAMILIAR).orElse(false);
    }

    /** The owner's familiar, wherever it is, if it exists. */
    public static Optional<Mob> current(ServerPlayer owner) {
        // If several FAMILIAR records exist, only the first found is used.
        return Companions.of(owner).stream().filter(Familiars::isFamiliar).findFirst();
    }

    /** Lost until rest — the pool is used, so calling is blocked. */
    public static boolean lostUntilRest(ServerPlayer player) {
        return CharacterEvents.of(player).poolUsed(LOST) > 0;
    }

    /** Mark the familiar lost and drop the owner's near-state. */
    public static void lost(ServerPlayer owner) {
        CharacterEvents.of(owner).usePool(LOST, 1, 1);
        // Dropping the entry removes the familiar-near marker at once. The next poll in onTick
        // writes it again and mirrors.
        NEAR.remove(owner.m_20148_());
    }

    /** Call (or recall) the familiar. */
    public static Result call(ServerPlayer player) {
        CompiledCharacter c = CharacterService.compiled(player);
        Optional<FeatureSpec> f = feature(c);
        if (f.isEmpty()) return Result.NO_FAMILIAR;
        // A missing feature is reported before a lost familiar.
        if (lostUntilRest(player)) return Result.LOST;
        Optional<Mob> current = current(player);
        if (current.isPresent()) {  // already exists: bring it to your side if it's away
            Mob familiar = current.get();
            // Same measure look() compares against a squared range, so 9.0 means 3 blocks. A
            // familiar in another level or farther away is moved to the player. Either way the
            // result is RECALLED.
            if (familiar.m_9236_() != player.m_9236_()) {
                Travel.move(familiar, (ServerLevel) player.m_9236_(), player.m_20185_(), player.m_20186_(),
                        player.m_20189_());
            } else if (familiar.m_20280_(player) > 9.0) {
                familiar.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                familiar.m_6710_(null);
            }
            return Result.RECALLED;
        }
        Optional<Mob> spawned = Summons.spawn(player, f.get().string("kind").orElse(""),
                level(c, f.get()), 0L, player.m_20182_());
        if (spawned.isEmpty()) return Result.NO_ROOM;
        // Allays only follow a player whose uuid is in their liked-player memory.
        if (spawned.get() instanceof Allay allay) {
            allay.m_6274_().m_21879_(MemoryModuleType.f_217778_, player.m_20148_());
        }
        return Result.CALLED;
    }

    /** {@code pathcraft:familiar} effect — call it. A refused call tells the
     *  caster why and reports failure. */
    public static boolean apply(SpellEffects.Context ctx, FeatureSpec effect) {
        Result result = call(ctx.caster());
        if (result == Result.CALLED || result == Result.RECALLED) return true;
        // Example keys: LOST gives "pathcraft.familiar.lost", NO_ROOM gives
        // "pathcraft.familiar.no_room".
        ctx.caster().m_5661_(Component.m_237115_(
                "pathcraft.familiar." + result.name().toLowerCase(Locale.ROOT)), true);
        return false;
    }

    /** Rescale the existing familiar to the level its feature currently gives. */
    public static void refresh(ServerPlayer owner) {
        Optional<Mob> current = current(owner);
        if (current.isEmpty()) return;
        CompiledCharacter c = CharacterService.compiled(owner);
        feature(c).ifPresent(f -> sync(current.get(), level(c, f)));
    }

    /** Submit a wanted level through the definition's clamp, updating the record
     *  only when the level actually changes. */
    public static void sync(Mob mob, int wanted) {
        Companions.data(mob).ifPresent(data -> {
            // Without a definition the current level is kept. The allowed range comes only from
            // the definition's clamp.
            int level = Companions.def(data).map(d -> d.clamp(wanted)).orElse(data.level());
            if (level != data.level()) Companions.setLevel(mob, level);
        });
    }

    // --- Familiar-near flag: polled per owner and exposed as a derived feature. ---

    private static final Map<UUID, Boolean> NEAR = new ConcurrentHashMap<>();

    /** Your familiar is within range. */
    private static final List<FeatureSpec> MARKER = List.of(
            new FeatureSpec("pathcraft:familiar_near", marker()));

    private static JsonObject marker() {
        var o = new JsonObject();
        o.addProperty("type", "pathcraft:familiar_near");
        return o;
    }

    /** The familiar-near flag as a derived feature. */
    public static List<FeatureSpec> features(Player player) {
        // A missing entry and a false entry both give no features. MARKER is one shared immutable
        // list.
        return Boolean.TRUE.equals(NEAR.get(player.m_20148_())) ? MARKER : List.of();
    }

    public static void setNear(Player player, boolean near) {
        // Unlike onTick, this does not call CharacterEvents.mirror.
        NEAR.put(player.m_20148_(), near);
    }

    /** A familiar in your level and within {@link #NEAR_RANGE}. */
    public static boolean look(ServerPlayer player) {
        return current(player)
                .filter(m -> m.m_9236_() == player.m_9236_()
                        && m.m_20280_(player) <= NEAR_RANGE * NEAR_RANGE)
                .isPresent();
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Polls once a second, at tick offset 9 of every 20. LockSense uses 13.
        if (player.f_19797_ % 20 != 9) return;
        boolean near = look(player);
        Boolean was = NEAR.put(player.m_20148_(), near);
        // The first poll for a player (was == null) always mirrors. After that, only a change
        // does.
        if (was == null || was != near) CharacterEvents.mirror(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Keeps the map from holding players who have left.
        NEAR.remove(event.getEntity().m_20148_());
    }

    /** Your current familiar kind, if any. */
    public static Optional<CompanionDef> kindOf(CompiledCharacter c) {
        return feature(c).flatMap(f -> f.string("kind")).flatMap(PathCraftData::companion);
    }

    private Familiars() {}
}
