/*
 * Maps a class id to a one-character icon and decides whether a nameplate shows at all.
 */
package co.elberio.PathCraft.rules;

import java.util.List;

public final class NameplateRules {

	public static final List<String> ICON_CLASSES = List.of("pathcraft:alchemist",
			"pathcraft:barbarian", "pathcraft:bard", "pathcraft:cleric",
			"pathcraft:druid", "pathcraft:fighter", "pathcraft:monk",
			"pathcraft:paladin", "pathcraft:ranger", "pathcraft:rogue",
			"pathcraft:sorcerer", "pathcraft:wizard");

	public static final int FIRST_GLYPH = 0xE100;

	public static String glyph(String classId) {
		int at = ICON_CLASSES.indexOf(classId);
		// The glyph is FIRST_GLYPH plus the list position, so pathcraft:bard at index 2 gets
		// FIRST_GLYPH + 2; unknown ids give an empty string, and reordering the list shifts icons.
		return at < 0 ? "" : String.valueOf((char) (FIRST_GLYPH + at));
	}

	public static boolean shows(NameplateMode mode, int level) {
		// A level below 1 hides the plate in every mode.
		return level >= 1 && (mode.level() || mode.icon());
	}

	private NameplateRules() {
	}
}
