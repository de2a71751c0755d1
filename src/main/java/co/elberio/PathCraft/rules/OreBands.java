/*
 * Finds which ore bands include a given height and formats a band's range for display.
 */
package co.elberio.PathCraft.rules;

import java.util.ArrayList;
import java.util.List;

public final class OreBands {

	public record Band(String ore, int min, int max) {

		/**
		 * Both ends are inclusive and min equal to max is allowed; a reversed range throws.
		 */
		public Band {
			if (max < min) {
				throw new IllegalArgumentException(
						"A band runs from low to high: " + min + " to " + max);
			}
		}

		public boolean covers(int y) {
			return y >= min && y <= max;
		}
	}

	/**
	 * Returns a new list in input order, empty when no band covers y.
	 */
	public static List<Band> richAt(List<Band> bands, int y) {
		List<Band> here = new ArrayList<>();
		for (Band band : bands) {
			if (band.covers(y)) {
				here.add(band);
			}
		}
		return here;
	}

	public static String range(Band band) {
		return "Y " + band.min() + " to " + band.max();
	}

	private OreBands() {
	}
}
