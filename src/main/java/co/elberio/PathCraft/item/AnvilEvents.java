package co.elberio.PathCraft.item;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.rules.Quality;
import co.elberio.PathCraft.skills.SkillService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Anvil adjustments per character.
 *
 * <p>The vanilla merge is computed once on a scratch menu, then the cost, the durability restored
 * and the growth of the prior-work penalty are scaled by the character's skills and features.
 * The {@link #TOO_EXPENSIVE} limit is raised only through the character's anvil cap.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class AnvilEvents {

    public static final String COST        = "pathcraft:anvil_cost";
    public static final String REPAIR      = "pathcraft:anvil_repair";
    public static final String CAREFUL_WORK = "pathcraft:careful_work";

    /** Vanilla's "too expensive" limit. */
    public static final int TOO_EXPENSIVE = 40;

    /**
     * Single static flag; while it is set, every AnvilUpdateEvent returns at once, so the scratch
     * menu in vanilla() cannot call back into onUpdate and recurse.
     */
    private static boolean computing;

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onUpdate(AnvilUpdateEvent event) {
        if (computing || !(event.getPlayer() instanceof ServerPlayer player)) return;
        if (event.getLeft().m_41619_()) return;

        CompiledCharacter c = CharacterService.compiled(player);
        double costRate   = SkillService.rate(c, "pathcraft:craft_smithing", COST);
        double repairRate = SkillService.rate(c, "pathcraft:craft_smithing", REPAIR);
        // The smallest penalty_growth among careful work features wins, and it is 1.0 when there
        // are none. Any value at or above 1.0 leaves the prior-work penalty as vanilla set it.
        double growth     = c.featuresOfType(CAREFUL_WORK)
            .mapToDouble(f -> f.number("penalty_growth", 1.0)).min().orElse(1.0);
        int cap           = capOf(c);

        // Nothing would change, so skip the second merge and let the vanilla result stand.
        if (costRate == 1.0 && repairRate == 1.0 && growth >= 1.0 && cap <= TOO_EXPENSIVE) return;

        Job job = vanilla(player, event.getLeft(), event.getRight(), event.getName());
        if (job == null) return;

        int cost = job.cost();
        // A nonzero cost never rounds down to 0, and a cost of 0 stays 0. For example, 10 at rate
        // 0.75 gives 7.5, which rounds to 8, while 1 at rate 0.4 rounds to 0 and is raised back to
        // 1.
        if (cost > 0) cost = Math.max(1, (int) Math.round(cost * costRate));
        // At or past the cap, leave the vanilla result alone.
        if (cost >= cap && !player.m_150110_().f_35937_) return;

        ItemStack out = job.output();
        // Both helpers measure against the untouched left input, then change out in place before
        // it is handed to the event.
        restoreMore(event.getLeft(), out, repairRate);
        slowPenalty(event.getLeft(), event.getRight(), out, growth);

        event.setOutput(out);
        event.setCost(cost);
        event.setMaterialCost(job.materials());
    }

    /** The anvil cost cap for this character. */
    public static int capOf(CompiledCharacter c) {
        boolean eye = c.featuresOfType("pathcraft:smiths_eye").findAny().isPresent();
        // A lightweight feature without anvil_cap counts as 55. With no such feature the value is
        // 0.
        int lightweight = c.featuresOfType("pathcraft:lightweight")
            .mapToInt(f -> f.integer("anvil_cap", 55)).max().orElse(0);
        return Quality.anvilCap(eye, lightweight);
    }

    public record Job(ItemStack output, int cost, int materials) {}

    /** The merge the anvil would perform. Reentrancy-guarded: the scratch menu fires the event. */
    public static Job vanilla(ServerPlayer player, ItemStack left, ItemStack right, String name) {
        // Saved before the change so the finally block can put it back, even when the scratch
        // merge throws.
        boolean wasCreative = player.m_150110_().f_35937_;
        computing = true;
        try {
            // Raised only for the scratch merge. onUpdate reads this same flag to let a cost at or
            // past the cap through.
            player.m_150110_().f_35937_ = true;
            AnvilMenu scratch = new AnvilMenu(0, player.m_150109_(), ContainerLevelAccess.f_39287_);
            scratch.m_39020_(name == null ? "" : name);
            scratch.m_38853_(0).m_5852_(left.m_41777_());
            scratch.m_38853_(1).m_5852_(right.m_41777_());
            ItemStack out = scratch.m_38853_(2).m_7993_();
            if (out.m_41619_()) return null;
            // The result is captured before finally restores the flag and clears computing.
            return new Job(out.m_41777_(), scratch.m_39028_(), scratch.f_39000_);
        } finally {
            player.m_150110_().f_35937_ = wasCreative;
            computing = false;
        }
    }

    /**
     * Scales the durability the vanilla merge restored by {@code rate}, when that is above 1.0.
     * Damage never drops below zero.
     */
    static void restoreMore(ItemStack left, ItemStack out, double rate) {
        // Returns when the rate adds nothing or when the merge lowered no damage. A rate below 1.0
        // never reduces what vanilla restored.
        if (rate <= 1.0 || !left.m_41763_() || out.m_41773_() >= left.m_41773_()) return;
        int restored = left.m_41773_() - out.m_41773_();
        // With left damage 100 and out damage 60, restored is 40. At rate 1.5 that becomes 60, so
        // out is set to 40. At rate 3 it would be 120, and the clamp gives 0.
        int more = (int) Math.round(restored * rate);
        out.m_41721_(Math.max(0, left.m_41773_() - more));
    }

    /**
     * Slows the growth of the prior-work penalty the merge added to the output. Applied before
     * the event output is set.
     */
    static void slowPenalty(ItemStack left, ItemStack right, ItemStack out, double growth) {
        if (growth >= 1.0 || out.m_41619_()) return;
        // Only the part vanilla added above the larger input penalty is scaled, rounded up. With
        // base 3, vanilla 7 and growth 0.3, the result is 3 + ceil(1.2) = 5, so any real growth
        // stays at least 1.
        int base  = Math.max(penalty(left), penalty(right));
        int vanilla = penalty(out);
        // No growth to slow.
        if (vanilla <= base) return;
        CompoundTag tag = out.m_41784_();
        tag.m_128405_("RepairCost", base + (int) Math.ceil((vanilla - base) * growth));
    }

    public static int penalty(ItemStack stack) {
        // An empty stack, or one with no tag, counts as zero prior work.
        return stack.m_41619_() || !stack.m_41782_() ? 0 : stack.m_41783_().m_128451_("RepairCost");
    }

    private AnvilEvents() {}
}
