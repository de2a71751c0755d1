/*
 * Chooses which nameplate parts show: OFF shows none, LEVEL only the level, ICON_AND_LEVEL both.
 */
package co.elberio.PathCraft.rules;

public enum NameplateMode {
	OFF(false, false), LEVEL(false, true), ICON_AND_LEVEL(true, true);

	private final boolean icon;
	private final boolean level;

	NameplateMode(boolean icon, boolean level) {
		this.icon = icon;
		this.level = level;
	}

	public boolean icon() {
		return icon;
	}

	public boolean level() {
		return level;
	}
}
