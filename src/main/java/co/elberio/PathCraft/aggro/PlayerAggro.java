package co.elberio.PathCraft.aggro;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.druid.Faces;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.ranger.FavoredTerrain;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.spell.SpellTargeting;

import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Player-side aggro rules: breaking pursuit, frightful presence, and the
 * retarget event, where druid kin and weak undead refuse to take the player
 * as a target.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class PlayerAggro {

    private PlayerAggro() { }

    /** How long after the player hurt a mob it may still target her despite
     *  kinship or undead ignore. */
    private static final long REVENGE_TICKS = 600;

    @SubscribeEvent
    public static void onPlayerTick(final TickEvent.PlayerTickEvent event) {
        // Runs only on the server and only in the END phase, so each player is handled once per
        // tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof final ServerPlayer p)) {
            return;
        }
        // Every half second.
        if (p.f_19797_ % 10 != 0 || !p.m_6084_()) {
            return;
        }
        final CompiledCharacter compiled = CharacterService.compiled(p);
        // Returning here also skips favoured terrain, so a character with no features at all is
        // never hidden by terrain.
        if (compiled.features().isEmpty()) {
            return;
        }
        // Favoured terrain can hide the player even without the feature.
        final OptionalDouble dunes = FavoredTerrain.hiddenBeyond(p);
        final Optional<FeatureSpec> escape = compiled.featuresOfType("pathcraft:break_pursuit").findFirst();
        if (escape.isPresent() || dunes.isPresent()) {
            // With only favoured terrain, the give-up delay defaults to 3 seconds. Without
            // terrain, dunes is 0, which means sight alone decides.
            breakPursuit(p,
                    escape.map(f -> f.number("seconds", 3.0)).orElse(3.0),
                    dunes.orElse(0.0));
        }
        // Once a second.
        if (p.f_19797_ % 20 == 0) {
            compiled.featuresOfType("pathcraft:frightful_presence").findFirst()
                    .ifPresent(f -> presence(p, compiled, f));
        }
    }

    /** Mobs chasing the player that lose sight of her (or, with a positive
     *  {@code dunes}, are farther away than that) for {@code seconds} give up
     *  the chase. */
    static void breakPursuit(final ServerPlayer p, final double seconds, final double dunes) {
        final long now = p.m_9236_().m_46467_();
        // Seconds to ticks at 20 per second: 3.0 gives 60 and 2.5 gives 50.
        final long need = Math.round(seconds * 20);
        // Only mobs within 32 blocks that target this player are examined. Others keep whatever
        // UNSEEN_SINCE they had.
        final List<Mob> chasers = p.m_9236_().m_6443_(Mob.class,
                p.m_20191_().m_82400_(32),
                m -> m.m_5448_() == p);
        for (final Mob m : chasers) {
            final CompoundTag data = m.getPersistentData();
            // Still seen: the count starts over.
            if (m.m_142582_(p) && (dunes <= 0 || m.m_20270_(p) <= dunes)) {
                data.m_128473_(UNSEEN_SINCE);
                continue;
            }
            // The first unseen pass only records the time. Because passes come every 10 ticks, the
            // chase ends on the first pass at least need ticks later.
            if (!data.m_128441_(UNSEEN_SINCE)) {
                data.m_128356_(UNSEEN_SINCE, now);
                continue;
            }
            if (now - data.m_128454_(UNSEEN_SINCE) >= need) {
                // The key is cleared before calming, so a later chase starts a fresh count.
                data.m_128473_(UNSEEN_SINCE);
                if (Aggro.affectable(m)) {
                    // Affectable mobs stay calm for a short while; others
                    // only drop the target.
                    Aggro.calm(m, p, now + QUIET_TICKS);
                } else {
                    // Dropping the target does not stop the mob from picking the player again
                    // later.
                    m.m_6710_(null);
                }
            }
        }
    }

    /** 10 + half level + Charisma modifier. */
    static int presenceDc(final CompiledCharacter compiled) {
        // Integer division rounds down. For example, level 7 with a +3 modifier gives 10 + 3 + 3 =
        // 16.
        return 10 + compiled.core().level() / 2
                + Abilities.modifier(CharacterRules.abilityScore(compiled, Ability.CHA));
    }

    /** Frightful presence: affectable mobs near the player whose CR is below
     *  her level, and that were not shaken by her within the last day, may be
     *  frightened and flee. */
    static void presence(final ServerPlayer p, final CompiledCharacter compiled, final FeatureSpec spec) {
        final long now = p.m_9236_().m_46467_();
        final double radius = spec.number("radius", 8.0);
        final double seconds = spec.number("seconds", 10.0);
        // Level is at least 1, so a level-0 character can still frighten CR-below-1 mobs.
        final int level = Math.max(1, compiled.core().level());
        final int dc = presenceDc(compiled);
        // The mark is keyed to the first 8 characters of the player's UUID, so each player's
        // immunity is tracked separately.
        final String mark = "pathcraft:presence_" + p.m_20148_().toString().substring(0, 8);
        for (final LivingEntity near : SpellTargeting.harmableNear(p, p.m_20182_(), radius)) {
            if (!(near instanceof final Mob m) || !Aggro.affectable(m)) {
                continue;
            }
            final CompoundTag data = m.getPersistentData();
            final long fled = data.m_128454_(mark);
            // A stored 0 counts as never shaken.
            if (fled != 0 && now - fled < PRESENCE_DAY) {
                continue;
            }
            final double cr = PathCraftData.mobStats(
                    ForgeRegistries.ENTITY_TYPES.getKey(m.m_6095_()))
                    .map(s -> s.cr()).orElse(0.0);
            if (cr >= level) {
                continue;
            }
            // The mark is written before the fear roll, so a mob that shrugs it off is also immune
            // for a day.
            data.m_128356_(mark, now);
            // With the default 10 seconds, 200 ticks go in. A result of 0 or less means the mob
            // does not flee.
            final int ticks = Fear.ticks(seconds * 20.0, m, dc, level);
            if (ticks > 0) {
                Aggro.flee(m, p, now + ticks);
            }
        }
    }

    /** One Minecraft day: how long a mob is immune to the same player's presence. */
    private static final long PRESENCE_DAY = 24000;

    /** Bookkeeping for {@link #breakPursuit}: NBT key on the mob holding when
     *  it lost sight of the player. */
    private static final String UNSEEN_SINCE = "pathcraft:unseen_since";

    /** How long a mob that gave up the chase stays calm. */
    private static final long QUIET_TICKS = 100;

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onTarget(final LivingChangeTargetEvent event) {
        // Ignores client-side worlds, non-player targets and non-Mob attackers.
        if (!(event.getNewTarget() instanceof final ServerPlayer player)
                || !(event.getEntity() instanceof final Mob mob)
                || mob.m_9236_().f_46443_) {
            return;
        }
        // Druid kin leave her alone unless she hurt them recently.
        if (Faces.kin(player, mob)) {
            // REVENGE_TICKS is 600, that is 30 seconds, measured against the mob's own tick count.
            final boolean hurting = mob.m_21188_() == player
                    && mob.f_19797_ - mob.m_21213_() < REVENGE_TICKS;
            if (!hurting) {
                Aggro.refuse(event);
                return;
            }
        }
        final CompiledCharacter compiled = CharacterService.compiled(player);
        final Optional<FeatureSpec> ignore = compiled.featuresOfType("pathcraft:undead_ignore").findFirst();
        // Kin that were hurt recently fall through to here, and then pass the same revenge test
        // below, so they keep the target.
        if (ignore.isEmpty() || !undead(mob)) {
            return;
        }
        if (mob.m_21188_() == player && mob.f_19797_ - mob.m_21213_() < REVENGE_TICKS) {
            return;
        }
        // Undead without stats count as too strong to ignore.
        final double cr = PathCraftData.mobStats(ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_()))
                .map(s -> s.cr()).orElse(1e9);
        // For example, a fraction of 0.5 at level 6 ignores CR 3 and below. Level 0 counts as 1,
        // so CR 0.5 and below is ignored.
        if (cr <= ignore.get().number("max_cr_fraction", 0.5) * Math.max(1, compiled.core().level())) {
            Aggro.refuse(event);
        }
    }

    /** Undead by the mob stats data or by vanilla's mob type. */
    private static boolean undead(final Mob mob) {
        // Either source is enough to make the mob undead. A mob missing from the stats data is
        // still checked by vanilla type.
        final ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
        return PathCraftData.mobStats(id)
                .map(s -> s.creatureTypes().stream().anyMatch(t -> t.toString().equals("pathcraft:undead")))
                .orElse(false)
                || mob.m_6336_() == MobType.f_21641_;
    }
}
