package unnamed;

final class IntPair {

	int column;
	int row;

	public IntPair(int column, int row) {
		this.column = column;
		this.row = row;
	}
}
