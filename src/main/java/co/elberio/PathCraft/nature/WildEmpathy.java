package co.elberio.PathCraft.nature;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.data.MobStatService;
import co.elberio.PathCraft.data.MobStatsEntry;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CompiledCharacter;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Wild Empathy: crouching empty-handed on an animal that is hostile to the player, the player's bonus
 * is checked against the creature's effective CR. On success the mob drops its anger and target and
 * will not target that player again until the calm lapses.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class WildEmpathy {

    /** How long the calm holds once it lands. */
    public static final long CALM_TICKS = 6000L;
    /**
     * This key holds the tick at which the calm ends, and CALM + "_for" holds the id of the
     * calming player.
     */
    private static final String CALM = "pathcraft:calm_until";

    public enum Result { CALMED, TOO_STRONG, PASS }

    /** Whether the mob's stat entry lists the animal creature type. */
    private static boolean animal(Mob mob) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        // A type with no registry id gets an empty entry and so counts as not an animal.
        Optional<MobStatsEntry> entry = id == null ? Optional.empty() : PathCraftData.mobStats(id);
        // A mob with no stat entry is never an animal, and types match only by their exact string
        // form.
        return entry.map(e -> e.creatureTypes().stream()
            .anyMatch(t -> t.toString().equals("pathcraft:animal"))).orElse(false);
    }

    /** Whether the mob targets the player or is angry at them. */
    private static boolean hostile(Mob mob, ServerPlayer player) {
        return mob.m_5448_() == player
            || (mob instanceof NeutralMob neutral && neutral.m_21674_(player));
    }

    /**
     * Diplomacy bonus plus the highest level among the classes that grant Wild Empathy.
     */
    static double bonus(CompiledCharacter c) {
        // Levels from several granting classes do not stack; only the highest one counts.
        int levels = 0;
        for (var active : c.features()) {
            if (active.spec().is("pathcraft:wild_empathy") && active.source().startsWith("class:")) {
                // The class id is the text between "class:" and the last colon, e.g.
                // "class:pathcraft:druid:1" gives "pathcraft:druid".
                String classId = active.source().substring("class:".length(), active.source().lastIndexOf(':'));
                // A class missing from classLevels counts as level 0.
                levels = Math.max(levels, c.classLevels().getOrDefault(classId, 0));
            }
        }
        return c.skillBonus("pathcraft:diplomacy") + levels;
    }

    /**
     * Tries to calm the mob. {@link Result#PASS} when the player lacks the feature or the mob is not a
     * hostile animal; {@link Result#TOO_STRONG} when the mob's effective CR beats the player's bonus.
     */
    public static Result use(ServerPlayer player, Mob mob) {
        var c = CharacterService.compiled(player);
        if (c.featuresOfType("pathcraft:wild_empathy").findAny().isEmpty()) return Result.PASS;
        if (!animal(mob) || !hostile(mob, player)) return Result.PASS;

        var id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        // A mob without a stat entry is treated as CR 1.0.
        double cr = PathCraftData.mobStats(id).map(e -> MobStatService.effectiveCr(mob, e)).orElse(1.0);
        // Both sides add 10, so this is bonus < CR. A tie calms, e.g. bonus 3 against CR 3, while
        // CR 3.5 is too strong.
        if (10 + bonus(c) < 10 + cr) return Result.TOO_STRONG;

        // Anger is dropped only for neutral mobs, but every mob loses its current target.
        if (mob instanceof NeutralMob neutral) neutral.m_21662_();
        mob.m_6710_(null);
        mob.getPersistentData().m_128362_(CALM + "_for", player.m_20148_());
        // The calm ends CALM_TICKS after the level's current time, e.g. a calm at tick 1000 holds
        // until 7000.
        mob.getPersistentData().m_128356_(CALM,
            player.m_9236_().m_46467_() + CALM_TICKS);
        return Result.CALMED;
    }

    /** Whether the mob is still calmed toward the given entity. */
    public static boolean calm(Mob mob, LivingEntity toward) {
        CompoundTag data = mob.getPersistentData();
        // All four checks must pass, and the calm lapses once the time reaches the stored tick. It
        // holds toward one player only, and a later calm overwrites it.
        return data.m_128441_(CALM)
            && data.m_128403_(CALM + "_for")
            && data.m_128342_(CALM + "_for").equals(toward.m_20148_())
            && mob.m_9236_().m_46467_() < data.m_128454_(CALM);
    }

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.EntityInteract event) {
        // Only main-hand clicks on the server count, which is why the same click is not handled
        // twice. The player must crouch with an empty main hand.
        if (event.getHand() != InteractionHand.MAIN_HAND
            || event.getLevel().f_46443_
            || !(event.getEntity() instanceof ServerPlayer player)
            || !player.m_6144_() || !player.m_21205_().m_41619_()
            || !(event.getTarget() instanceof Mob mob)) return;
        var result = use(player, mob);
        // A PASS leaves the interaction to other handlers.
        if (result == Result.PASS) return;
        // A too-strong attempt still consumes the click, just as a calm does.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (result == Result.TOO_STRONG) {
            player.m_5661_(Component.m_237110_("pathcraft.empathy.too_strong",
                mob.m_5446_()), true);
        }
    }

    /** A calmed creature does not take the player it was calmed toward as a target. */
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        // Clearing a target is never blocked.
        if (event.getNewTarget() == null) return;
        if (event.getEntity() instanceof Mob mob && calm(mob, event.getNewTarget())) {
            event.setCanceled(true);
        }
    }

    private WildEmpathy() {}
}
