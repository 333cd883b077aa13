/*
 * Holds a mutable start and end integer, with no check on their order.
 */
package unnamed;

final class IntPair {

	int start;
	int end;

	public IntPair(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
