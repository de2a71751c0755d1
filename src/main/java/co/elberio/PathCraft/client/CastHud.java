package co.elberio.PathCraft.client;

import co.elberio.PathCraft.config.PathCraftClientConfig;
import co.elberio.PathCraft.model.CastShape;
import co.elberio.PathCraft.network.SyncCastPacket;
import co.elberio.PathCraft.rules.HudColour;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The cast-progress indicator: the spell's name with the seconds remaining,
 * above a bar that fills as the cast resolves, plus a world-space preview of
 * the area the spell would affect.
 */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class CastHud {
    /** Chords per drawn circle. */
    private static final int SEGMENTS = 32;
    /**
     * Bar width in pixels; draw centres it, so on a 320-pixel-wide screen it runs from x 115 to
     * 205.
     */
    private static final int BAR = 90;
    /**
     * Written by the network handler and read each frame, hence volatile. NONE stands for no cast,
     * so readers never see null.
     */
    private static volatile SyncCastPacket cast = SyncCastPacket.NONE;

    /** Network handler entry point. */
    public static void update(SyncCastPacket packet) {
        // Replaces the whole cast; nothing from the previous packet is kept.
        cast = packet;
    }

    /**
     * Fraction of the cast elapsed. Pure, so the arithmetic is testable without
     * a Minecraft instance. A zero-length cast is complete.
     */
    static double progress(SyncCastPacket c, long now, float partial) {
        // Guards the division below: a cast of zero or negative length counts as finished.
        if (c.ticks() <= 0) { return 1.0; }
        // The fractional tick is added before dividing. Example: start 100, ticks 40, now 120,
        // partial 0.5 gives 20.5 / 40 = 0.5125. Before the start the value is clamped to 0, after
        // the end to 1.
        return Math.max(0.0, Math.min(1.0, ((now + partial) - c.start()) / c.ticks()));
    }

    /** Seconds left, rounded up so the count never shows zero early. */
    static int secondsLeft(SyncCastPacket c, long now) {
        // Adding 19 before the integer divide rounds up. Example: start 0, ticks 30, now 0 gives
        // 49 / 20 = 2 rather than 1.5. Past the end the quotient drops to 0 or below, and the max
        // holds it at 1.
        return (int) Math.max(1, (c.start() + c.ticks() - now + 19) / 20);
    }

    static void draw(GuiGraphics g, Minecraft minecraft, int width, int height) {
        // Read the shared field once so the whole frame draws a single packet.
        SyncCastPacket c = cast;
        if (c.none() || minecraft.f_91073_ == null) { return; }
        long now = minecraft.f_91073_.m_46467_();
        // Keep a moment after completion so the full bar registers.
        if (now > c.start() + c.ticks() + 40L) {
            // Example: start 100, ticks 60. The bar stays up to now = 200 and is dropped at 201.
            cast = SyncCastPacket.NONE;
            return;
        }
        // The third argument is added to now as a fraction of a tick, so the fill moves between
        // ticks.
        double done = progress(c, now, minecraft.m_91296_());

        int left = width / 2 - BAR / 2;
        // With the bar at top, the name sits 11 pixels above it and the frame runs 5 pixels down.
        int top = height / 2 + 44; // just under the crosshair

        // Spell name with the countdown. Short casts show no countdown.
        Component name = Component.m_237113_(Names.spell(c.spell()));
        // Only casts of 100 ticks or more show a countdown; with secondsLeft dividing by 20, that
        // is five seconds.
        String time = c.ticks() >= 100 ? "  " + secondsLeft(c, now) + "s" : "";
        g.m_280653_(minecraft.f_91062_,
                Component.m_237119_().m_7220_(name).m_130946_(time),
                width / 2, top - 11,
                Palette.of(HudColour.TEXT));

        // Frame, then the fill that grows as it resolves.
        g.m_280509_(left - 1, top, left + BAR + 1, top + 5, 0xC0000000);
        // Fill width is BAR * done rounded, e.g. 0.5 gives 45 pixels. It sits one pixel inside the
        // frame on every side, so the frame stays visible when done is 0.
        g.m_280509_(left, top + 1, left + (int) Math.round(BAR * done), top + 4,
                Palette.of(HudColour.ACTIVE));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Cleared so the next session does not start with the previous world's cast.
        cast = SyncCastPacket.NONE;
    }

    // -- the area preview ----------------------------------------------------

    /**
     * The point the aim reads off: whichever surface the player is looking at,
     * mob or block, whichever is nearer along the sight line out to
     * {@code range}.
     */
    static Vec3 aim(Minecraft minecraft, double range) {
        // Needs both the player and the level loaded; onRender checks both before calling.
        Player player = minecraft.f_91074_;
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 look = player.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(range));

        HitResult block = minecraft.f_91073_.m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // Entities behind the block are out of reach: search only up to it.
        double limit = block.m_6662_() == HitResult.Type.MISS
                ? range * range : block.m_82450_().m_82557_(eye);
        // The last argument is a squared distance: on a miss it is range * range, so range 8 gives
        // 64.
        EntityHitResult entity = ProjectileUtil.m_37287_(
                player, eye, end, player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0),
                target -> !target.m_5833_() && target.m_6087_(), limit);
        // A mob found wins over the block, since the search above stops at the block.
        return entity != null
                ? entity.m_82443_().m_20182_().m_82520_(0.0, entity.m_82443_().m_20206_() / 2.0, 0.0)
                : block.m_82450_();
    }

    /**
     * Draws the area the pending spell would affect, as lines offset to the
     * camera and drawn through walls.
     */
    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Read once so the stage check and the shape drawn both use the same packet.
        SyncCastPacket c = cast;
        Minecraft minecraft = Minecraft.m_91087_();
        // The event fires once per stage; drawing only at this one draws the preview once per
        // frame.
        if (event.getStage()
                != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        if (c.none() || c.shape() == CastShape.Kind.NONE
                || !PathCraftClientConfig.CAST_PREVIEW.get()
                || minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }

        // Unpacks 0xRRGGBB into 0..1 channels, e.g. 0xFF8000 gives 1.0, 0.502, 0.0.
        int tint = HudColour.ACTIVE.rgb(Palette.mode());
        float[] rgb = {
                ((tint >> 16) & 0xFF) / 255f,
                ((tint >> 8) & 0xFF) / 255f,
                (tint & 0xFF) / 255f
        };

        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers =
                minecraft.m_91269_().m_110104_();
        VertexConsumer lines =
                buffers.m_6299_(SenseRenderTypes.THROUGH_WALLS);
        Player player = minecraft.f_91074_;
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        // Cone and line start 0.3 below the eye; the sphere is centred on the aim point instead.
        Vec3 origin = player.m_20299_(1.0F).m_82520_(0.0, -0.3, 0.0);

        switch (c.shape()) {
            // A range of at least 1 keeps the aim ray from collapsing onto the eye.
            case SPHERE -> sphere(pose, lines, camera,
                    aim(minecraft, Math.max(1.0, c.range())), c.size(), rgb);
            case CONE -> cone(pose, lines, camera, origin, look, c.size(),
                    Math.toRadians(c.halfAngle()), rgb);
            case LINE -> line(pose, lines, camera, origin, look, c.size(), rgb);
            default -> { }
        }
        // Must come after all shapes have been written into lines.
        buffers.m_109912_(SenseRenderTypes.THROUGH_WALLS);
    }

    /** One world-space segment, offset to the camera like every other effect. */
    private static void segment(PoseStack pose,
            VertexConsumer lines, Vec3 camera,
            Vec3 from, Vec3 to, float[] rgb) {
        Vec3 d = to.m_82546_(from);
        double length = d.m_82553_();
        // A zero-length segment would divide by zero when its direction is normalised, so it is
        // skipped.
        if (length < 1.0e-6) { return; }
        Vec3 n = d.m_82490_(1.0 / length);
        PoseStack.Pose last = pose.m_85850_();
        // Subtracting the camera in double before the float cast keeps vertices precise far from
        // the world origin.
        lines.m_252986_(last.m_252922_(), (float) (from.f_82479_ - camera.f_82479_),
                        (float) (from.f_82480_ - camera.f_82480_), (float) (from.f_82481_ - camera.f_82481_))
                .m_85950_(rgb[0], rgb[1], rgb[2], 0.9f)
                .m_252939_(last.m_252943_(), (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_)
                .m_5752_();
        lines.m_252986_(last.m_252922_(), (float) (to.f_82479_ - camera.f_82479_),
                        (float) (to.f_82480_ - camera.f_82480_), (float) (to.f_82481_ - camera.f_82481_))
                .m_85950_(rgb[0], rgb[1], rgb[2], 0.9f)
                .m_252939_(last.m_252943_(), (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_)
                .m_5752_();
    }

    /**
     * A circle of {@link #SEGMENTS} chords in the plane spanned by {@code u}
     * and {@code v}.
     */
    private static void ring(PoseStack pose,
            VertexConsumer lines, Vec3 camera,
            Vec3 centre, Vec3 u, Vec3 v, double radius, float[] rgb) {
        // Starts at angle 0. The loop ends at i = SEGMENTS, an angle of 2π, so the last chord
        // closes the circle; each chord spans 11.25°.
        Vec3 previous = centre.m_82549_(u.m_82490_(radius));
        for (int i = 1; i <= SEGMENTS; i++) {
            double angle = (Math.PI * 2) * i / SEGMENTS;
            Vec3 next = centre.m_82549_(u.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(v.m_82490_(Math.sin(angle) * radius));
            segment(pose, lines, camera, previous, next, rgb);
            previous = next;
        }
    }

    /** Three meridians, so the volume reads from any angle. */
    private static void sphere(PoseStack pose,
            VertexConsumer lines, Vec3 camera,
            Vec3 centre, double radius, float[] rgb) {
        // Rings in the XZ, XY and YZ planes, all through the centre.
        ring(pose, lines, camera, centre, new Vec3(1, 0, 0), new Vec3(0, 0, 1), radius, rgb);
        ring(pose, lines, camera, centre, new Vec3(1, 0, 0), new Vec3(0, 1, 0), radius, rgb);
        ring(pose, lines, camera, centre, new Vec3(0, 1, 0), new Vec3(0, 0, 1), radius, rgb);
    }

    /**
     * Two directions at right angles to {@code look}, whichever way it points.
     * The world's up fails when aim is straight up or down, so it has a
     * fallback axis.
     */
    private static Vec3[] across(Vec3 look) {
        // Near vertical aim, look and world up are almost parallel and their cross product shrinks
        // toward zero, so the X axis is used instead.
        Vec3 up = Math.abs(look.f_82480_) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = look.m_82537_(up).m_82541_();
        // v is at right angles to both look and u, so u and v span the plane across the aim.
        Vec3 v = look.m_82537_(u).m_82541_();
        return new Vec3[] { u, v };
    }

    private static void cone(PoseStack pose,
            VertexConsumer lines, Vec3 camera,
            Vec3 apex, Vec3 look, double length, double half, float[] rgb) {
        Vec3[] uv = across(look);
        // half is in radians. Centre and radius put every rim point exactly length from the apex.
        // Example: length 10, half 30° gives centre 8.66 out and radius 5.
        Vec3 centre = apex.m_82549_(look.m_82490_(length * Math.cos(half)));
        double radius = length * Math.sin(half);
        ring(pose, lines, camera, centre, uv[0], uv[1], radius, rgb);
        // Eight edges from apex to rim, 45° apart.
        for (int i = 0; i < 8; i++) {
            double angle = (Math.PI * 2) * i / 8.0;
            segment(pose, lines, camera, apex, centre
                    .m_82549_(uv[0].m_82490_(Math.cos(angle) * radius))
                    .m_82549_(uv[1].m_82490_(Math.sin(angle) * radius)), rgb);
        }
    }

    /**
     * A unit-square tube: the Line is a corridor, not a ray, so the player sees
     * its width.
     */
    private static void line(PoseStack pose,
            VertexConsumer lines, Vec3 camera,
            Vec3 apex, Vec3 look, double length, float[] rgb) {
        Vec3[] uv = across(look);
        Vec3 end = apex.m_82549_(look.m_82490_(length));
        // Half of a one-block width on each side of the aim line.
        double half = 0.5;
        // i picks the corners (+,+), (-,+), (+,-), (-,-); each gives one long edge.
        for (int i = 0; i < 4; i++) {
            Vec3 offset = uv[0].m_82490_(i % 2 == 0 ? half : -half)
                    .m_82549_(uv[1].m_82490_(i < 2 ? half : -half));
            segment(pose, lines, camera, apex.m_82549_(offset), end.m_82549_(offset), rgb);
        }
        // A square at each end, traced (+,+) to (-,+) to (-,-) to (+,-) and back.
        for (Vec3 at : new Vec3[] { apex, end }) {
            segment(pose, lines, camera,
                    at.m_82549_(uv[0].m_82490_(half)).m_82549_(uv[1].m_82490_(half)),
                    at.m_82549_(uv[0].m_82490_(-half)).m_82549_(uv[1].m_82490_(half)), rgb);
            segment(pose, lines, camera,
                    at.m_82549_(uv[0].m_82490_(-half)).m_82549_(uv[1].m_82490_(half)),
                    at.m_82549_(uv[0].m_82490_(-half)).m_82549_(uv[1].m_82490_(-half)), rgb);
            segment(pose, lines, camera,
                    at.m_82549_(uv[0].m_82490_(-half)).m_82549_(uv[1].m_82490_(-half)),
                    at.m_82549_(uv[0].m_82490_(half)).m_82549_(uv[1].m_82490_(-half)), rgb);
            segment(pose, lines, camera,
                    at.m_82549_(uv[0].m_82490_(half)).m_82549_(uv[1].m_82490_(-half)),
                    at.m_82549_(uv[0].m_82490_(half)).m_82549_(uv[1].m_82490_(half)), rgb);
        }
    }

    private CastHud() {}
}
