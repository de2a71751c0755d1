package co.elberio.PathCraft.wizard;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.spell.CastService;
import co.elberio.PathCraft.spell.SpellEffects;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The wizard's arcane bond: bind the item you hold, then right-click the item to
 *  start a bond cast. Uses have their own pool ({@code arcane_bond}) of one. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class BondedObject {

    /**
     * The pool holds one use: available() treats any use as spent, and spend() uses one of a
     * maximum of one.
     */
    public static final String POOL = "arcane_bond";
    /** The bond's unique id: stamped onto the item under ITEM and stored on the player under WIZARD. */
    private static final String ITEM = "pathcraft_bond";
    /**
     * Ids are compared by value in is(). A rebind writes a new id on the player, so an item still
     * carrying the old id stops matching without being touched.
     */
    private static final String WIZARD = "pathcraft_bond_id";

    /** True while the compiled character has the arcane-bond capability at all. */
    public static boolean able(ServerPlayer player) {
        // One feature of this type is enough to count as able.
        return CharacterService.compiled(player)
                .featuresOfType("pathcraft:bonded_object").findAny().isPresent();
    }

    /** {@code pathcraft:bonded_object} effect: bond the item in your MAIN hand to
     *  you. A fresh id replaces the old one, so only the newest item is the bond. */
    public static boolean bind(SpellEffects.Context ctx, FeatureSpec effect) {
        ServerPlayer player = ctx.caster();
        ItemStack held = player.m_21205_();
        if (held.m_41619_() || held.m_41613_() != 1) {  // one item, not a stack
            player.m_5661_(
                    Component.m_237115_("pathcraft.bond.nothing_held"),
                    true);
            return false;
        }
        // A fresh random id on every bind is what invalidates the previously bonded item.
        UUID id = UUID.randomUUID();
        player.getPersistentData().m_128362_(WIZARD, id);
        // The player and the item get the same id, so is() matches only this one item until the
        // next bind.
        held.m_41784_().m_128362_(ITEM, id);

        // The bind has already happened at this point; this block only adds the particles and
        // sound.
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123809_,
                    player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 24, 0.4, 0.4, 0.4, 0.4);
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11887_, SoundSource.PLAYERS, 0.8F, 1.4F);
        }
        return true;
    }

    /** Is this the player's bonded object (matching ids)? */
    public static boolean is(ServerPlayer player, ItemStack stack) {
        CompoundTag self = player.getPersistentData();
        // Each check guards the next. An empty item, an item without the key, or a player who
        // never bound all give false before any id is read.
        return !stack.m_41619_()
                && stack.m_41782_()
                && stack.m_41783_().m_128403_(ITEM)
                && self.m_128403_(WIZARD)
                && stack.m_41783_().m_128342_(ITEM).equals(self.m_128342_(WIZARD));
    }

    /** Does the wizard still have the bond use left (pool unspent)? */
    public static boolean available(ServerPlayer player) {
        return CharacterEvents.of(player).poolUsed(POOL) < 1;
    }

    /** Spend the bond's use. */
    public static void spend(ServerPlayer player) {
        CharacterEvents.of(player).usePool(POOL, 1, 1);
    }

    /** Recharge the bond. */
    public static void refund(ServerPlayer player) {
        CharacterEvents.of(player).clearPool(POOL);
    }

    /** The hand holding your bonded object, if any (main preferred). */
    public static Optional<InteractionHand> held(ServerPlayer player) {
        // The enum lists the main hand first, which is what makes the main hand preferred.
        for (InteractionHand hand : InteractionHand.values()) {
            if (is(player, player.m_21120_(hand))) return Optional.of(hand);
        }
        return Optional.empty();
    }

    /**
     * Use the bond in your hand: begins a bond cast if the use is still available,
     * and tells the player when it is spent or the cast cannot start.
     */
    public static CastService.Result use(ServerPlayer player) {
        if (!available(player)) {
            player.m_5661_(Component.m_237115_("pathcraft.bond.spent"), true);
            // A spent bond reports NOT_PREPARED and never reaches CastService.
            return CastService.Result.NOT_PREPARED;
        }
        CastService.Result result = CastService.beginBond(player);
        // Only CAST and STARTED count as success. Any other result gets the "cannot" message but
        // is still returned to the caller.
        if (result != CastService.Result.CAST && result != CastService.Result.STARTED) {
            player.m_5661_(Component.m_237115_("pathcraft.bond.cannot"), true);
        }
        return result;
    }

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickItem event) {
        handle(event);
    }

    @SubscribeEvent
    public static void onUseOnBlock(PlayerInteractEvent.RightClickBlock event) {
        handle(event);
    }

    private static void handle(PlayerInteractEvent event) {
        // Nothing happens unless a server player holds their own bonded object and still has the
        // capability.
        if (event.getLevel().f_46443_
                || !(event.getEntity() instanceof ServerPlayer player)
                || !is(player, event.getItemStack())
                || !able(player)) return;
        use(player);
        // The click is consumed with SUCCESS even when the cast is refused, so the item's normal
        // use never runs while it is bonded.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    private BondedObject() {}
}
