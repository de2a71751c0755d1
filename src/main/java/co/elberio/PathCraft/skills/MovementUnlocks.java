package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.rules.JumpMath;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The mechanics behind the movement unlock features: Power Jump (crouch-charged higher
 * jumps), Ledge Mantle (jumping up onto a ledge), Wall Climb, Firework Boost,
 * Flight Control (sneak to slow in flight, fall cushion after flight) and Roll
 * (dodging melee).
 *
 * <p>Whether jump is held, for Wall Climb, is supplied through {@link #jumpHeld}.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class MovementUnlocks {

    /** Whether the player is currently pressing jump; defaults to never. */
    public static volatile Predicate<Player> jumpHeld = p -> false;
    /**
     * Persistent-data key holding the game time until which a roll lasts.
     */
    public static final String ROLL_UNTIL = "pathcraft:roll_until";
    public static final String ROLL_READY = "pathcraft:roll_ready";
    /**
     * Persistent-data key holding the game time flight ended. A zero value counts as no flight.
     */
    public static final String FLIGHT_ENDED = "pathcraft:flight_ended";
    private static final long FLIGHT_GRACE = 400L; // ticks (20s) to use the cushion on landing
    /**
     * Separate maps per side, so a client and a server in the same process never share a charge
     * for the same UUID. Concurrent maps because both sides may touch them at once.
     */
    private static final Map<UUID, Integer> CLIENT_CROUCH = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> SERVER_CROUCH = new ConcurrentHashMap<>();

    private static Map<UUID, Integer> crouches(Player player) {
        return player.m_9236_().f_46443_ ? CLIENT_CROUCH : SERVER_CROUCH;
    }

    /** The current crouch-charge ticks for Power Jump. */
    public static int crouchTicks(Player player) {
        return crouches(player).getOrDefault(player.m_20148_(), 0);
    }

    /** On a jump, try Power Jump first, then Ledge Mantle. */
    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        CompiledCharacter c = CharacterService.compiled(player);
        // A character with no features at all skips every lookup.
        if (c.features().isEmpty()) return;
        FeatureSpec leap = c.featuresOfType("pathcraft:power_jump").findFirst().orElse(null);
        // A successful Power Jump takes precedence. Ledge Mantle is tried only when it did not
        // fire.
        if (leap != null && powerJump(player, leap)) {
            return;
        }
        FeatureSpec mantle = c.featuresOfType("pathcraft:ledge_mantle").findFirst().orElse(null);
        if (mantle != null) {
            mantle(player, mantle.number("height", 2.3));
        }
    }

    /** Power Jump: convert the accumulated crouch into a higher jump. */
    static boolean powerJump(Player player, FeatureSpec leap) {
        int ticks = crouchTicks(player);
        double height = JumpMath.chargedHeight(ticks,
                leap.integer("min_ticks", 10), leap.integer("full_ticks", 40),
                leap.number("max_height", 3.0));
        // The charge is used up on every jump, even one too short to count, so the next charge
        // always starts from zero.
        crouches(player).remove(player.m_20148_());
        // A non-positive height means the charge fell short. The jump is left as is, and the
        // caller then tries Ledge Mantle.
        if (height <= 0.0) {
            return false;
        }
        Vec3 motion = player.m_20184_();
        player.m_20334_(motion.f_82479_, JumpMath.speedFor(height), motion.f_82481_);
        return true;
    }

    /** Ledge Mantle: a jump facing a two-block wall with room above lifts the player onto it. */
    public static boolean mantle(Player player, double height) {
        Direction facing = player.m_6350_();
        BlockPos feet = player.m_20183_();
        BlockPos front = feet.m_121945_(facing);
        Level level = player.m_9236_();
        // The wall must be two blocks tall: both the block in front and the one above it need a
        // non-empty collision shape.
        boolean wall = !level.m_8055_(front).m_60812_(level, front).m_83281_()
                && !level.m_8055_(front.m_7494_()).m_60812_(level, front.m_7494_()).m_83281_();
        // Room means the blocks 2 and 3 above the front block are empty, and the player's box
        // raised by height - 0.2 fits.
        boolean room = level.m_8055_(front.m_6630_(2)).m_60812_(level, front.m_6630_(2)).m_83281_()
                && level.m_8055_(front.m_6630_(3)).m_60812_(level, front.m_6630_(3)).m_83281_()
                && level.m_45756_(player, player.m_20191_().m_82386_(0, height - 0.2, 0));
        if (wall && room && level.m_8055_(front.m_6630_(2)).m_60812_(level, front.m_6630_(2)).m_83281_()) {
            Vec3 motion = player.m_20184_();
            // The 0.12 push toward the facing direction carries the rise forward onto the ledge.
            player.m_20334_(motion.f_82479_ + facing.m_122429_() * 0.12, JumpMath.speedFor(height), motion.f_82481_ + facing.m_122431_() * 0.12);
            return true;
        }
        return false;
    }

    /** Per-tick upkeep: Power Jump charging, Wall Climb, Firework Boost and Flight Control hover. */
    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        CompiledCharacter c = CharacterService.compiled(player);
        if (c.features().isEmpty()) return;
        if (c.featuresOfType("pathcraft:power_jump").findAny().isPresent()) {
            // The charge grows by one per tick while crouching on the ground. Off the ground it is
            // drained by 3 per tick and removed at 3 or less, so a 10-tick charge is gone after 4
            // ticks.
            if (player.m_6047_() && player.m_20096_()) {
                crouches(player).merge(player.m_20148_(), 1, Integer::sum);
            } else if (player.m_20096_()) {
                // On the ground without crouching the charge drains; it is kept while
                // rising and dropped once falling.
                crouches(player).computeIfPresent(player.m_20148_(),
                        (id, ticks) -> ticks > 3 ? ticks - 3 : null);
            } else if (player.m_20184_().f_82480_ < 0) {
                // Once falling the charge is discarded, so it never carries into a later jump.
                crouches(player).remove(player.m_20148_());
            }
        }

        c.featuresOfType("pathcraft:wall_climb").findFirst()
                .ifPresent(a -> wallClimb(player, a));

        c.featuresOfType("pathcraft:firework_boost").findFirst()
                .ifPresent(a -> fireworks(player, a.number("bonus", 0.25)));

        if (c.featuresOfType("pathcraft:flight_control").findAny().isPresent()) {
            hover(player);
        }
    }

    /** True if the player's box is clear but touches a block when widened slightly sideways. */
    static boolean againstWall(Player player) {
        AABB box = player.m_20191_();
        // The box must be clear now but collide once widened by 0.12 on each horizontal side.
        return player.m_9236_().m_45756_(player, box)
                && !player.m_9236_().m_45756_(player, box.m_82377_(0.12, 0.0, 0.12));
    }

    /** Wall Climb: with empty hands against a wall, holding jump climbs it. */
    static void wallClimb(Player player, FeatureSpec feat) {
        boolean emptyHanded = player.m_21205_().m_41619_() && player.m_21206_().m_41619_();
        // Any one of these conditions stops the climb, including standing on the ground.
        if (!emptyHanded || player.m_20096_() || player.m_6147_() || player.m_20069_()
                || player.m_150110_().f_35935_ || !againstWall(player)) {
            return;
        }
        if (jumpHeld.test(player)) {
            Vec3 motion = player.m_20184_();
            // Upward speed is set to the fixed value rather than added, and horizontal motion is
            // halved each tick the climb holds.
            player.m_20334_(motion.f_82479_ * 0.5, feat.number("speed", 0.2), motion.f_82481_ * 0.5);
            player.f_19789_ = 0.0F; // climbing is not a fall
        }
        // Climbing upward costs exhaustion, applied on the server only.
        if (player instanceof ServerPlayer sp
                && player.m_20186_() - player.f_19855_ > 0.05) {
            sp.m_36399_((float) feat.number("exhaustion", 0.04));
            player.f_19789_ = 0.0F;
        }
    }

    /** Firework Boost: while gliding with an own rocket nearby, push extra motion toward the view. */
    static void fireworks(Player player, double bonus) {
        if (!player.m_21255_()) {
            return;
        }
        // Only rockets whose m_19749_() is this player, within a box grown by 2.5, count.
        boolean boosting = !player.m_9236_().m_6443_(FireworkRocketEntity.class,
                player.m_20191_().m_82400_(2.5), r -> r.m_19749_() == player).isEmpty();
        if (!boosting) {
            return;
        }
        Vec3 look = player.m_20154_();
        Vec3 v = player.m_20184_();
        // Example: looking along +x with zero velocity and bonus 0.25, x gains (0.1 + 1.5 * 0.5) *
        // 0.25 = 0.2125.
        player.m_20256_(v.m_82520_(
                (look.f_82479_ * 0.1 + (look.f_82479_ * 1.5 - v.f_82479_) * 0.5) * bonus,
                (look.f_82480_ * 0.1 + (look.f_82480_ * 1.5 - v.f_82480_) * 0.5) * bonus,
                (look.f_82481_ * 0.1 + (look.f_82481_ * 1.5 - v.f_82481_) * 0.5) * bonus));
    }

    /** Flight Control: holding sneak while gliding slows the player. */
    static void hover(Player player) {
        if (!player.m_21255_() || !player.m_6144_()) {
            return;
        }
        Vec3 v = player.m_20184_();
        // Velocity is cut to 60% each tick, so 1.0 becomes 0.36 after two ticks. Fall distance is
        // reset too.
        player.m_20256_(v.m_82490_(0.6));
        player.f_19789_ = 0.0F;
    }

    /** Flight Control: cancel fall damage shortly after flight ended. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player) || !flightJustEnded(player)) {
            return;
        }
        if (CharacterService.compiled(player).featuresOfType("pathcraft:flight_control").findAny().isPresent()) {
            // Both the distance and the multiplier are zeroed, so no fall damage is taken at all.
            event.setDistance(0.0F);
            event.setDamageMultiplier(0.0F);
        }
    }

    static boolean flightJustEnded(Player player) {
        long endedAt = player.getPersistentData().m_128454_(FLIGHT_ENDED);
        // The cushion applies only when the flight end was recorded and fewer than 400 game ticks
        // have passed since.
        return endedAt != 0L && player.m_9236_().m_46467_() - endedAt < FLIGHT_GRACE;
    }

    /** True while a roll is in effect. */
    public static boolean rolling(Player player) {
        // The roll lasts until the current game time reaches the stored tick.
        return player.m_9236_().m_46467_() < player.getPersistentData().m_128454_(ROLL_UNTIL);
    }

    /** A roll dodges melee attacks. */
    @SubscribeEvent
    public static void onAttacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player) || !rolling(player)) {
            return;
        }
        if (melee(event.getSource())) {
            // Cancelling drops the whole hit, but only for these three damage types. Other sources
            // still land during a roll.
            event.setCanceled(true);
        }
    }

    private static boolean melee(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268566_) || source.m_276093_(DamageTypes.f_268511_)
                || source.m_276093_(DamageTypes.f_268464_);
    }

    private MovementUnlocks() {
    }
}
