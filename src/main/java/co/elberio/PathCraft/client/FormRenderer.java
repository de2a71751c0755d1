/*
 * Draws players in wild shape as a client-side copy of their form's entity. onTick runs once per
 * client tick at the end phase. It drops copies of players who are gone or out of form, notes form
 * changes per player in LAST, lets the local player climb in a climbing form, and keeps each copy
 * in step with its player. onRender cancels the normal player render and draws the copy instead,
 * and onHand hides the first-person hand. DUMMIES is shared by the tick and render handlers, and
 * either one may create a copy through dummy().
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.druid.WildShape;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Renders a player in wild shape as the form's entity instead of the player model. A client-side copy of the form
 * entity is kept per player and posed to follow the player; it is rebuilt when the form or the level changes.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "pathcraft")
public final class FormRenderer
{
    /**
     * type is the form's entity registry id, which dummy() compares to decide whether this copy
     * can be reused.
     */
    private record Dummy(String type, LivingEntity entity) {}

    /**
     * Keyed by the player's entity id, so each player has at most one copy.
     */
    private static final Map<Integer, Dummy> DUMMIES = new HashMap<>();
    /**
     * Form id last seen per player, or "" when none, so both entering and leaving a form count as
     * changes.
     */
    private static final Map<Integer, String> LAST = new HashMap<>();

    /** Debug: the walk animation state of the player's form copy. */
    static String debugWalk(Player player)
    {
        Dummy dummy = DUMMIES.get(player.m_19879_());
        if (dummy == null)
        {
            return "no copy (the player's form: " + WildShape.entityOf(player).orElse("none")
                + ", copies kept: " + DUMMIES.keySet() + ", player id " + player.m_19879_() + ")";
        }
        LivingEntity entity = dummy.entity();
        return dummy.type() + ": walk speed " + entity.f_267362_.m_267731_() + ", position "
            + entity.f_267362_.m_267756_() + "; copy at " + entity.m_20182_()
            + " (was " + entity.f_19854_ + ", " + entity.f_19856_ + "), player at " + player.m_20182_();
    }

    /**
     * Returns the held copy when both its type and its level match; otherwise builds a new one
     * from the registry. It returns null, and caches nothing, when the id is not registered or the
     * entity is not living, so that lookup repeats on every call.
     */
    private static LivingEntity dummy(Player player, String entityId)
    {
        Dummy held = DUMMIES.get(player.m_19879_());
        if (held != null && held.type().equals(entityId) && held.entity().m_9236_() == player.m_9236_())
        {
            return held.entity();
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(entityId));
        if (type == null)
        {
            return null;
        }
        Entity spawned = type.m_20615_(player.m_9236_());
        if (!(spawned instanceof LivingEntity living))
        {
            return null;
        }
        // A new copy starts at the player's position and facing.
        living.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        living.m_146867_();
        // Replaces any copy from an earlier form or level.
        DUMMIES.put(player.m_19879_(), new Dummy(entityId, living));
        return living;
    }

    /**
     * Keeps a dummy in step with the player: position, rotations, pose flags, name and animation timers, then ticks it
     * and updates its walk animation.
     */
    private static void follow(Player player, LivingEntity dummy)
    {
        dummy.m_146867_();
        dummy.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        dummy.m_146922_(player.m_146908_());
        dummy.m_146926_(player.m_146909_());
        dummy.f_20884_ = player.f_20884_;
        dummy.f_20883_ = player.f_20883_;
        dummy.f_20886_ = player.f_20886_;
        dummy.f_20885_ = player.f_20885_;
        dummy.m_20260_(player.m_6144_());
        dummy.m_6842_(player.m_20145_());
        dummy.m_6593_(player.m_5446_());
        dummy.m_20340_(true);
        dummy.f_20916_ = player.f_20916_;
        dummy.f_20917_ = player.f_20917_;
        dummy.f_20919_ = player.f_20919_;
        dummy.f_20911_ = player.f_20911_;
        dummy.f_20913_ = player.f_20913_;
        dummy.f_20920_ = player.f_20920_;
        dummy.f_20921_ = player.f_20921_;
        dummy.m_8119_();
        dummy.m_20256_(player.m_20184_());
        dummy.m_267651_(dummy instanceof FlyingAnimal);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no level loaded, both maps are cleared, so no copy outlives the level it was made
        // in.
        if (minecraft.f_91073_ == null)
        {
            DUMMIES.clear();
            LAST.clear();
            return;
        }
        // Only the end phase does the work, so the copies update once per tick.
        if (event.phase != TickEvent.Phase.END)
        {
            return;
        }
        // A copy is dropped when its id no longer resolves to a player in this level or that
        // player has left the form.
        DUMMIES.keySet().removeIf(id ->
            !(minecraft.f_91073_.m_6815_(id) instanceof Player player) || WildShape.entityOf(player).isEmpty());
        for (Player player : minecraft.f_91073_.m_6907_())
        {
            Optional<String> shape = WildShape.entityOf(player);
            String now = shape.orElse("");
            // A player first seen without a form matches the default "" and counts as no change;
            // one first seen in a form counts as a change.
            if (!now.equals(LAST.getOrDefault(player.m_19879_(), "")))
            {
                LAST.put(player.m_19879_(), now);
                player.m_6210_();
            }
            // Climbing is applied only to the local player, whose motion this client controls.
            if (player == minecraft.f_91074_)
            {
                climb(player);
            }
            if (shape.isPresent())
            {
                LivingEntity form = dummy(player, shape.get());
                // A form whose entity can't be built is skipped, and the player is left to render
                // normally.
                if (form != null)
                {
                    follow(player, form);
                }
            }
        }
    }

    /** Lets the player climb walls while in a climbing form; sneaking holds the player in place. */
    private static void climb(Player player)
    {
        WildShape.current(player).filter(WildShape.Form::climb).ifPresent(form ->
        {
            if (player.f_19862_ && !player.m_20069_() && !player.m_150110_().f_35935_)
            {
                Vec3 motion = player.m_20184_();
                // While climbing, vertical speed is held at 0.2 or more, so a fall at -0.5 becomes
                // 0.2 upward; sneaking sets it to 0 and holds the player still.
                player.m_20334_(motion.f_82479_, player.m_6144_()
                    ? 0.0 : Math.max(motion.f_82480_, 0.2), motion.f_82481_);
                player.f_19789_ = 0.0F;
            }
        });
    }

    @SubscribeEvent
    public static void onRender(RenderPlayerEvent.Pre event)
    {
        if (!(event.getEntity() instanceof AbstractClientPlayer player))
        {
            return;
        }
        Optional<String> entity = WildShape.entityOf(player);
        if (entity.isEmpty())
        {
            return;
        }
        // The render may build the copy itself if it comes before the first tick that follows this
        // player.
        LivingEntity dummy = dummy(player, entity.get());
        if (dummy == null)
        {
            return;
        }
        // Cancelling stops the player model from drawing; the copy is drawn at offset zero in the
        // event's pose stack, with the player's yaw and the frame's partial tick.
        event.setCanceled(true);
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        dispatcher.m_114384_(dummy, 0.0, 0.0, 0.0, player.m_146908_(), event.getPartialTick(),
            event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
    }

    /** Hides the first-person hand while the local player is in a form. */
    @SubscribeEvent
    public static void onHand(RenderHandEvent event)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null && WildShape.entityOf(minecraft.f_91074_).isPresent())
        {
            event.setCanceled(true);
        }
    }

    private FormRenderer() {}
}
