package co.elberio.PathCraft.client;

import co.elberio.PathCraft.PathCraft;
import co.elberio.PathCraft.network.ClientFeedback;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Vector2i;

/**
 * Common ground for the character screens: centre the page, build it, and turn
 * a failure while building into a warning line instead of a dead sheet.
 */
abstract class PageScreen extends Screen {

    protected final LineList page = new LineList();
    protected int left;
    protected int top;
    protected int contentWidth;
    protected int contentHeight;
    /**
     * Taken when the screen is made, so feedback that arrived before the screen opened is not
     * shown.
     */
    private long feedbackSeen = ClientFeedback.serial();
    private int age;

    protected PageScreen(Component title) {
        super(title);
    }

    protected abstract void build();

    /** The widgets that straddle the content go here, not in build() where
     * they would stack a fresh set on every rebuild. */
    protected void layout() {
    }

    @Override
    protected void m_7856_() {
        // Example: a window 500 wide gives content 380 and left 60.
        contentWidth = Math.min(this.f_96543_ - 30, 380);
        left = (this.f_96543_ - contentWidth) / 2;
        // Where the window allows it, leave room beside the page for the detail popup.
        int sideRoom = Math.min(left, this.f_96543_ - left - contentWidth) - GAP - EDGE;
        // With width 500, sideRoom is 60 - 16 = 44, below 160, so left becomes max(12, min(60,
        // -56)) = 12. With width 1000, sideRoom is 294 and the page stays centred.
        if (sideRoom < SIDE_ROOM) {
            left = Math.max(12, Math.min(left, this.f_96543_ - contentWidth - GAP - SIDE_ROOM - EDGE));
        }
        top = 40;
        // At least 40 tall on tiny windows. The 34 below the page is where the buttons and
        // feedback lines sit.
        contentHeight = Math.max(40, this.f_96544_ - top - 34);
        // Widgets are added only here, never by the per-second or per-click rebuilds, so they are
        // not stacked again.
        layout();
        rebuild();
    }

    protected void rebuild() {
        page.clear();
        try {
            build();
        } catch (RuntimeException e) {
            // A sheet carrying a stale or mistyped id should say so, not vanish behind an exception.
            if (!failed) {
                PathCraft.LOGGER.error(
                        "Could not build the page {}", getClass().getSimpleName(), e);
                failed = true;
            }
            // Cleared again so lines built before the exception don't sit above the warning.
            page.clear();
            page.heading(Component.m_237115_("pathcraft.screen.broken"));
            page.text(Component.m_237113_(String.valueOf(e)));
        }
    }

    private boolean failed;
    private int[] debugMouse;

    /** Hovers the line whose text contains {@code fragment}, as if the mouse
     * were on it. */
    void debugHoverOn(String fragment) {
        // Once set, this point stands in for the real mouse in every later render of this screen.
        debugMouse = page.pointOn(fragment, left, top, contentWidth, contentHeight);
    }

    /**
     * The popup's gap from the page, its margin from the window edge, and the room m_7856_ keeps
     * beside the page for it.
     */
    private static final int GAP = 10;
    private static final int EDGE = 6;
    private static final int SIDE_ROOM = 160;

    @Override
    public void m_86600_() {
        if (++age % 20 == 0) rebuild(); // once a second, so live values stay current
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFFFF);
        page.render(g, this.f_96547_, left, top, contentWidth, contentHeight, mouseX, mouseY);
        // Only feedback newer than this screen is shown.
        if (ClientFeedback.serial() != feedbackSeen && !ClientFeedback.messages().isEmpty()) {
            int colour = ClientFeedback.ok() ? 0xFF80E080 : 0xFFFF8080;
            // Lines end near height - 28 and stack upward 11 apart. One message starts at h-28,
            // two at h-39, three or more at h-50. Only three are drawn.
            int y = this.f_96544_ - 28 - 11 * Math.min(2, ClientFeedback.messages().size() - 1);
            for (String line : ClientFeedback.messages().stream().limit(3).toList()) {
                g.m_280137_(this.f_96547_, line, this.f_96543_ / 2, y, colour);
                y += 11;
            }
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // A debug hover point overrides the real mouse for both the detail and the hovered line.
        int mx = debugMouse == null ? mouseX : debugMouse[0];
        int my = debugMouse == null ? mouseY : debugMouse[1];
        var lines = page.detailAt(mx, my, left, top, contentWidth, contentHeight);
        int lineTop = page.hoveredTop(mx, my, left, top, contentWidth, contentHeight);
        // A negative lineTop means no line is hovered.
        if (!lines.isEmpty() && lineTop >= 0) {
            // The popup goes beside the line, not under the cursor, on whichever
            // side has room for it.
            int roomRight = this.f_96543_ - (left + contentWidth + GAP) - EDGE;
            int roomLeft = left - GAP - EDGE;
            // Wrap on the right if it has 120 or more, else on the left, else to the window width
            // less 12. The result is always clamped to 120..260.
            int wrap = roomRight >= 120 ? Math.min(260, roomRight)
                    : roomLeft >= 120 ? Math.min(260, roomLeft) : Math.max(120, Math.min(260, this.f_96543_ - 12));
            List<FormattedCharSequence> wrapped = new ArrayList<>();
            for (Component detail : lines) {
                wrapped.addAll(this.f_96547_.m_92923_(detail, wrap));
            }
            // The line's bottom is taken as 11 below its top, the same line height used for
            // scrolling and feedback.
            g.m_280547_(this.f_96547_, wrapped, beside(lineTop, lineTop + 11), mx, my);
            g.m_280262_();
        }
    }

    /** The side that clears both the page and the popup, or failing that a
     * place under or over the line. */
    private ClientTooltipPositioner beside(
            int lineTop, int lineBottom) {
        // Order of tries: right of the page, then left of it, then centred on the mouse below the
        // line, or above it if it would run off the bottom.
        return (screenWidth, screenHeight, mouseX, mouseY, width, height) -> {
            int x;
            int y = lineTop;
            if (left + contentWidth + GAP + width + EDGE <= screenWidth) {
                x = left + contentWidth + GAP;
            } else if (left - GAP - width >= EDGE) {
                x = left - GAP - width;
            } else {
                x = Math.max(EDGE, Math.min(screenWidth - width - EDGE, mouseX - width / 2));
                y = lineBottom + GAP;
                if (y + height + EDGE > screenHeight) {
                    y = lineTop - height - GAP;
                }
            }
            // The last clamp can pull y off lineTop when the popup is taller than the room below
            // it.
            return new Vector2i(x, Math.max(EDGE, Math.min(y, screenHeight - height - EDGE)));
        };
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (page.click(mouseX, mouseY, button, left, top, contentWidth, contentHeight)) {
            rebuild(); // a click can change the rows that follow
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Passes how many 11-pixel lines fit in the page.
        page.scrollBy(delta, contentHeight / 11);
        return true;
    }

    protected boolean hasNewFeedback() {
        // Stays true once any feedback arrives after opening, since feedbackSeen is never updated.
        return ClientFeedback.serial() != feedbackSeen;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
