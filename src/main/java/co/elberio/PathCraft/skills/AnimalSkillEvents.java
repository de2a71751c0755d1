package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.rules.AnimalRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The luck half of animal handling, and the breeding cooldown.
 *
 * <p>Feeding an untamed animal rolls against {@link AnimalRules}: the
 * {@code handle_animal} rate can add a tame on top of the vanilla chance,
 * or waste the attempt. After breeding, the parents' cooldown is rescaled
 * by the same skill.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class AnimalSkillEvents {

    private record Cooldown(Animal animal, long due, int ticks) {
    }

    /**
     * Server-wide and static. Each parent stays referenced here until its due tick has passed.
     */
    private static final List<Cooldown> COOLDOWNS = new ArrayList<>();

    private AnimalSkillEvents() {
    }

    /**
     * The vanilla chance that this item tames this animal (0 when it
     * does not tame it at all): 1/3 for a wolf or cat, 1/10 for a parrot.
     */
    static double vanillaChance(TamableAnimal animal, ItemStack stack) {
        if (animal instanceof Wolf && stack.m_150930_(Items.f_42500_)) {
            return AnimalRules.WOLF_OR_CAT;
        }
        if (animal instanceof Cat && (stack.m_150930_(Items.f_42526_)
                || stack.m_150930_(Items.f_42527_))) {
            return AnimalRules.WOLF_OR_CAT;
        }
        if (animal instanceof Parrot && (stack.m_150930_(Items.f_42404_)
                || stack.m_150930_(Items.f_42578_)
                || stack.m_150930_(Items.f_42577_)
                || stack.m_150930_(Items.f_42733_))) {
            return AnimalRules.PARROT;
        }
        return 0.0;
    }

    @SubscribeEvent
    public static void onFeed(PlayerInteractEvent.EntityInteract event) {
        // Skips the client side, and skips the off-hand so one click rolls only once. Animals that
        // are already tamed are skipped too.
        if (event.getLevel().f_46443_
                || event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof TamableAnimal animal)
                || animal.m_21824_()) {
            return;
        }
        ItemStack stack = event.getItemStack();
        double vanilla = vanillaChance(animal, stack);
        if (vanilla <= 0.0) {
            return; // not an item this animal cares about
        }
        double multiplier = SkillService.rate(player,
                "pathcraft:handle_animal", "pathcraft:taming_chance");
        // One roll is checked against two bands. A low roll tames, and a high roll wastes the
        // item. With an extra chance of 0.2 and a lost chance of 0.1, rolls below 0.2 tame, rolls
        // from 0.9 waste, and rolls in between leave the event alone so vanilla feeding runs as
        // usual.
        double roll = player.m_217043_().m_188500_();
        // Forge's tame event may still veto the tame.
        if (roll < AnimalRules.extraTameChance(vanilla, multiplier)
                && !ForgeEventFactory.onAnimalTame(animal, player)) {
            animal.m_21828_(player);
            animal.m_21573_().m_26573_();
            animal.m_6710_(null);
            if (animal instanceof Wolf || animal instanceof Cat) {
                animal.m_21839_(true); // ordered to sit
            }
            // 7: the tame-success particles
            animal.m_9236_().m_7605_(animal, (byte) 7);
            // Spending cancels the event, so vanilla does not also take an item or roll its own
            // tame.
            spend(player, stack, event);
        } else if (roll >= 1.0 - AnimalRules.lostAttemptChance(multiplier)) {
            // 6: the tame-failure particles
            animal.m_9236_().m_7605_(animal, (byte) 6);
            spend(player, stack, event);
        }
    }

    private static void spend(ServerPlayer player, ItemStack stack,
                              PlayerInteractEvent.EntityInteract event) {
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // Cancelled with SUCCESS, so the click counts as handled and vanilla interaction does not
        // run.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    // --- breeding cooldown ----------------------------------------------

    @SubscribeEvent
    public static void onBaby(BabyEntitySpawnEvent event) {
        if (event.getCausedByPlayer() instanceof ServerPlayer player
                && event.getParentA() instanceof Animal a
                && event.getParentB() instanceof Animal b) {
            changeCooldown(player, a, b);
        }
    }

    /**
     * Schedule both parents' breeding cooldown to be rescaled by the
     * player's {@code handle_animal} rate on the next tick.
     */
    public static void changeCooldown(ServerPlayer player, Animal a, Animal b) {
        double multiplier = SkillService.rate(player,
                "pathcraft:handle_animal", "pathcraft:breeding_cooldown");
        // A tolerance rather than ==, because the rate is a computed double. A rate of about 1
        // queues nothing.
        if (Math.abs(multiplier - 1.0) < 1e-9) {
            return; // unchanged rate: nothing to re-apply
        }
        // Applied one tick later, after vanilla has set its own cooldown.
        long due = player.m_9236_().m_46467_() + 1L;
        COOLDOWNS.add(new Cooldown(a, due, AnimalRules.breedingCooldown(multiplier)));
        COOLDOWNS.add(new Cooldown(b, due, AnimalRules.breedingCooldown(multiplier)));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Returns at once when the queue is empty, so the scan costs nothing most ticks.
        if (event.phase != TickEvent.Phase.END || COOLDOWNS.isEmpty()) {
            return;
        }
        COOLDOWNS.removeIf(c -> {
            if (c.animal().m_9236_().m_46467_() < c.due()) {
                return false; // not yet - keep waiting this tick
            }
            // Rescale only if the parent is still alive and still within
            // vanilla's 6000-tick cooldown, keeping the time already spent.
            int left = c.animal().m_146764_();
            if (c.animal().m_6084_() && left > 0
                    && left <= AnimalRules.BREEDING_COOLDOWN) {
                // Time already spent is taken off the new length. With a rescaled length of 3000
                // and 5999 left, 2999 is set. If more time has passed than the new length, the
                // result is 0, never negative.
                c.animal().m_146762_(Math.max(0,
                        c.ticks() - (AnimalRules.BREEDING_COOLDOWN - left)));
            }
            return true; // dropped either way
        });
    }
}
