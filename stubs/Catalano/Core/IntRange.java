// Replacement for the Catalano library's IntRange: an inclusive range of whole numbers.
package Catalano.Core;

public class IntRange {

	private final int min, max;

	public IntRange(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}
}
