/*
 * Two palette choices, STANDARD and COLOUR_BLIND, with no behaviour of their own.
 */
package co.elberio.PathCraft.rules;

public enum PaletteMode {
	STANDARD, COLOUR_BLIND
}
