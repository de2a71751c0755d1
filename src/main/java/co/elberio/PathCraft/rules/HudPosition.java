/*
 * Turns a HUD placement into screen coordinates for a block of text lines. TOP follows the
 * caller's running stack, corners keep MARGIN from the edges and move clear of the centre stack or
 * the hotbar when wide enough to reach them, and HIDDEN gives zero.
 */
package co.elberio.PathCraft.rules;

public enum HudPosition {
	TOP, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, HIDDEN;

	public static final int MARGIN = 4;

	public static final int CENTRE_HALF_WIDTH = 90;

	public static final int HOTBAR_HALF_WIDTH = 124;

	public static final int HOTBAR_HEIGHT = 52;

	public boolean stacked() {
		return this == TOP;
	}

	public int x(int screenWidth, int textWidth) {
		return switch (this) {
		case TOP -> (screenWidth - textWidth) / 2;
		case TOP_LEFT, BOTTOM_LEFT -> MARGIN;
		case TOP_RIGHT, BOTTOM_RIGHT -> screenWidth - MARGIN - textWidth;
		case HIDDEN -> 0;
		};
	}

	public int y(int screenWidth, int screenHeight, int lines, int lineHeight,
			int stackY, int stackEnd, int taken, int blockWidth) {
		// With screen width 854 the centre band starts at 337, so a 340-wide block needs 344 and
		// meets it.
		boolean meetsCentre = MARGIN + blockWidth > (screenWidth / 2 - CENTRE_HALF_WIDTH);
		boolean meetsHotbar = MARGIN + blockWidth > (screenWidth / 2 - HOTBAR_HALF_WIDTH);
		return switch (this) {
		case TOP -> stackY;
		case TOP_LEFT, TOP_RIGHT -> Math.max(MARGIN + taken, meetsCentre ? stackEnd : 0);
		case BOTTOM_LEFT, BOTTOM_RIGHT ->
			screenHeight - (meetsHotbar ? HOTBAR_HEIGHT : MARGIN)
					- lines * lineHeight - taken;
		case HIDDEN -> 0;
		};
	}

	public static int effectsHeight(boolean helpful, boolean harmful) {
		return (helpful ? 25 : 0) + (harmful ? 25 : 0);
	}
}
