package co.elberio.PathCraft.feats;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Piglins near a gold-bearing netherwalker drop their anger at the player. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Netherwalker
{
    /**
     * Half-width of the search box around the player, so a cube 48 blocks wide plus the player's
     * box, not a sphere.
     */
    public static final double RANGE = 24.0;

    /** Ticks after being hurt by the player during which a piglin's anger stands. */
    public static final int GRUDGE = 600;

    /** Persistent keys: the piglin's last attacker, and the game time its grudge runs out. */
    private static final String GRUDGE_FOR = "pathcraft:grudge_for", GRUDGE_UNTIL = "pathcraft:grudge_until";

    /** True for vanilla items with gold in their name, gold ingots and gold nuggets. */
    public static boolean isGold(ItemStack stack)
    {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // The && chain groups first: the empty check and name test cover only vanilla items. The
        // tag tests apply on their own.
        return !stack.m_41619_() && key != null && key.m_135827_().equals("minecraft")
            && key.m_135815_().contains("gold")
            || stack.m_204117_(Tags.Items.INGOTS_GOLD)
            || stack.m_204117_(Tags.Items.NUGGETS_GOLD);
    }

    /** True when the hotbar holds at least one gold thing. */
    public static boolean carriesGold(ServerPlayer player)
    {
        // Hotbar slots 0 to 8 only.
        for (int i = 0; i < 9; i++)
            if (isGold(player.m_150109_().m_8020_(i))) return true;
        return false;
    }

    /** Keeps a piglin's last attacker for the grudge: the game forgets it (m_21188_) after 100 ticks. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event)
    {
        if (!(event.getEntity() instanceof Piglin piglin)
            || !(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        piglin.getPersistentData().m_128362_(GRUDGE_FOR, attacker.m_20148_());
        piglin.getPersistentData().m_128356_(GRUDGE_UNTIL, piglin.m_9236_().m_46467_() + GRUDGE);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // One tick in ten: 3, 13, 23 and so on.
        if (player.f_19797_ % 10 != 3) return;

        calm(player);
    }

    /**
     * Clears the anger nearby piglins hold toward a gold-carrying netherwalker,
     * unless the piglin was recently hurt by the player.
     * Returns how many memories were cleared.
     */
    public static int calm(ServerPlayer player)
    {
        CompiledCharacter c = CharacterService.compiled(player);
        if (c.featuresOfType("pathcraft:netherwalker").findAny().isEmpty()
            || !carriesGold(player))
            return 0;

        int turned = 0;
        for (Piglin piglin : player.m_9236_().m_45976_(
            Piglin.class, player.m_20191_().m_82400_(RANGE)))
        {
            // It answered something the player actually did: the grudge stands.
            CompoundTag grudge = piglin.getPersistentData();
            boolean provoked = grudge.m_128403_(GRUDGE_FOR)
                && grudge.m_128342_(GRUDGE_FOR).equals(player.m_20148_())
                && piglin.m_9236_().m_46467_() < grudge.m_128454_(GRUDGE_UNTIL);
            if (provoked) continue;

            Brain<Piglin> brain = piglin.m_6274_();
            // Two memories are checked separately: one holds the entity, the other its UUID.
            // Clearing both counts 2 for one piglin.
            if (brain.m_21952_(MemoryModuleType.f_26372_)
                .filter(player::equals).isPresent())
            {
                brain.m_21936_(MemoryModuleType.f_26372_);
                turned++;
            }
            if (brain.m_21952_(MemoryModuleType.f_26334_)
                .filter(id -> id.equals(player.m_20148_())).isPresent())
            {
                brain.m_21936_(MemoryModuleType.f_26334_);
                turned++;
            }
        }
        return turned;
    }

    private Netherwalker() {}
}
