package co.elberio.PathCraft.item;

import co.elberio.PathCraft.astral.Astral;
import co.elberio.PathCraft.astral.AstralBuild;
import co.elberio.PathCraft.astral.AstralPlane;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Portable Hole: opens a 2×2 doorway on a flat surface, linked through the astral plane to
 * a pocket cell belonging to the stack. The pocket remembers the point in front of the hole so
 * players can be sent back out.
 */
public final class PortableHole {

    /** How long an opened hole stays open, in ticks. */
    public static final long OPEN_TICKS = 24000L;
    /** Re-use cooldown, in ticks. */
    public static final int COOLDOWN_TICKS = 20;

    /**
     * Existing stacks find their pocket by this key, so renaming it cuts them off from their
     * contents.
     */
    private static final String ID = "HoleId";

    private PortableHole() {}

    /** The hole id stamped on the stack — minted on first use when {@code make} is set. */
    public static String idOf(ItemStack stack, boolean make) {
        // Once stamped, the id is reused, so the same stack always reaches the same pocket.
        if (stack.m_41782_() && stack.m_41783_().m_128403_(ID)) return stack.m_41783_().m_128342_(ID).toString();
        // An empty string means "no id yet"; putAway relies on this to do nothing.
        if (!make) return "";
        UUID id = UUID.randomUUID();
        // This writes to the stack itself, so the caller must pass the real held stack.
        stack.m_41784_().m_128362_(ID, id);
        return id.toString();
    }

    /** Whether the astral plane is available on this server. */
    public static boolean available(ServerPlayer player) {
        return Astral.available(player.f_8924_);
    }

    /** Opens a hole at the clicked face: finds a 2×2 flat patch, closes any hole this stack
     *  already has open, and links the patch to the stack's pocket. */
    public static boolean open(ServerPlayer player, ItemStack stack, BlockPos clicked,
                               Direction face, Vec3 hit) {
        ServerLevel level = player.m_284548_();
        // Opening a hole from inside the astral dimension is refused.
        if (level.m_46472_() == Astral.DIMENSION) {
            player.m_5661_(Component.m_237115_("pathcraft.hole.not_here"), true);
            return false;
        }
        Patch patch = find(player, level, clicked, face, hit);
        if (patch == null) {
            player.m_5661_(Component.m_237115_("pathcraft.hole.no_surface"), true);
            return false;
        }
        String id = idOf(stack, true);
        long now = level.m_46467_();
        // This must run before the new link is tracked, or the prefix scan would close the hole
        // just being opened.
        putAway(player, stack); // only one hole per stack open at a time
        String pocket = "pocket:" + id;
        // The cell key depends only on the stack id, so every opening of this stack reaches the
        // same pocket.
        BlockPos o = Astral.cell(player.f_8924_, pocket, Long.MAX_VALUE, AstralBuild::pocket);
        // The link is tracked under its own key and ends OPEN_TICKS after opening.
        String key = "hole:" + id + ":" + now;
        // The open time is part of the key, so repeated openings get distinct keys. For example,
        // opening at tick 1000 ends the link at 25000.
        Astral.track(player.f_8924_, key, now + OPEN_TICKS);

        // On floors and ceilings the normal is vertical, so -Z serves as "up". Walls use world up.
        Vec3 up = face.m_122434_() == Direction.Axis.Y ? new Vec3(0, 0, -1) : new Vec3(0, 1, 0);
        Vec3 normal = Vec3.m_82528_(face.m_122436_());
        // The 2.0 by 2.0 size matches the 2×2 patch that find looks for.
        Astral.link(player.f_8924_, key, level, patch.centre, normal, up,
                2.0, 2.0, Astral.level(player.f_8924_), AstralBuild.pocketDoor(o),
                new Vec3(0.0, -1.0, 0.0));
        // Stores the dimension and exit point so players leaving the pocket return in front of
        // this hole.
        AstralPlane.get(player.f_8924_).setBack(pocket, level.m_46472_().m_135782_().toString(),
                patch.back.f_82479_, patch.back.f_82480_, patch.back.f_82481_);
        level.m_5594_(null, BlockPos.m_274446_(patch.centre), SoundEvents.f_12288_,
                SoundSource.PLAYERS, 0.6f, 1.3f);
        return true;
    }

    /** Closes every hole this stack has open.
     *  @return whether any was open (false also when the stack has no hole id). */
    public static boolean putAway(ServerPlayer player, ItemStack stack) {
        String id = idOf(stack, false);
        if (id.isEmpty()) return false;
        AstralPlane plane = AstralPlane.get(player.f_8924_);
        long now = player.m_284548_().m_46467_();
        boolean was = false;
        for (String key : plane.keys()) {
            // The trailing colon stops one id from matching another id that merely starts with it.
            if (key.startsWith("hole:" + id + ":")) {
                plane.endNow(key, now);
                was = true;
            }
        }
        return was;
    }

    // --- placement geometry -------------------------------------------------------------

    private record Patch(Vec3 centre, Vec3 back) {}

    private static Patch find(ServerPlayer player, ServerLevel level, BlockPos clicked,
                              Direction face, Vec3 hit) {
        // u and v span the clicked face: east and south on floors and ceilings, up and a
        // horizontal direction along the face on walls.
        Direction u = face.m_122434_() == Direction.Axis.Y ? Direction.EAST : Direction.UP;
        Direction v = face.m_122434_() == Direction.Axis.Y ? Direction.SOUTH : face.m_122427_();
        Patch best = null;
        double bestDistance = Double.MAX_VALUE;
        // Candidate patches: every 2×2 patch that contains the clicked block.
        for (int du = -1; du <= 0; du++) for (int dv = -1; dv <= 0; dv++) {
            // du and dv of -1 or 0 give four corners, one for each 2×2 patch that contains the
            // clicked block.
            BlockPos corner = clicked.m_5484_(u, du).m_5484_(v, dv);
            Vec3 sum = Vec3.f_82478_;
            boolean fits = true;
            // Checking stops at the first unfit block; the partial sum is then discarded.
            for (int i = 0; i < 2 && fits; i++) for (int j = 0; j < 2 && fits; j++) {
                BlockPos wall = corner.m_5484_(u, i).m_5484_(v, j);
                // Each wall block needs a sturdy face and free space in front (two blocks deep
                // on floors and ceilings).
                fits = flat(level, wall, face)
                        && free(player, level, wall.m_121945_(face),
                                face.m_122434_() == Direction.Axis.Y ? wall.m_5484_(face, 2) : null);
                sum = sum.m_82549_(Vec3.m_82512_(wall));
            }
            if (fits) {
                // The mean of the four block centres, pushed half a block along the normal, lies
                // on the surface. For example, on a floor, centres at y 64.5 give 65.0.
                Vec3 centre = sum.m_82490_(0.25)
                        .m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(0.5));
                // The patch whose centre is nearest the hit point wins; on a tie the first one
                // found is kept.
                double distance = centre.m_82557_(hit);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Patch(centre, back(centre, face));
                }
            }
        }
        return best;
    }

    /** The point in front of the hole where players leaving the pocket come out. */
    private static Vec3 back(Vec3 centre, Direction face) {
        return switch (face) {
            // Floor holes drop the player just above the surface.
            case UP -> new Vec3(centre.f_82479_, centre.f_82480_ + 0.05, centre.f_82481_);
            // Under a ceiling, the player comes out 1.9 below, so a standing player's head stays
            // clear of the block.
            case DOWN -> new Vec3(centre.f_82479_, centre.f_82480_ - 1.9, centre.f_82481_);
            // On walls, the exit is 0.6 out from the face and 1 below the doorway centre, which is
            // at the bottom of the 2-high opening.
            default -> new Vec3(centre.f_82479_ + face.m_122429_() * 0.6,
                    centre.f_82480_ - 1.0, centre.f_82481_ + face.m_122431_() * 0.6);
        };
    }

    private static boolean flat(ServerLevel level, BlockPos wall, Direction face) {
        // Blocks in unloaded chunks count as unfit, so placement never touches them.
        if (!level.m_46805_(wall)) return false;
        BlockState state = level.m_8055_(wall);
        // Air is rejected, and the face must be sturdy.
        return !state.m_60795_() && state.m_60783_(level, wall, face);
    }

    private static boolean free(ServerPlayer player, ServerLevel level, BlockPos front, BlockPos beyond) {
        // Walls pass no beyond block, so only the block directly in front is checked.
        for (BlockPos p : beyond == null ? new BlockPos[] {front} : new BlockPos[] {front, beyond}) {
            // Each block needs an empty collision shape, no fluid, and permission for the player
            // to place there.
            if (!level.m_46805_(p)
                    || !level.m_8055_(p).m_60812_(level, p).m_83281_()
                    || !level.m_6425_(p).m_76178_()
                    || !WondrousTool.mayPlace(player, level, p)) return false;
        }
        return true;
    }
}
