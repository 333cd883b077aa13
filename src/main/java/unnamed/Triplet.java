package unnamed;

public final class Triplet {

	private String name;
	private String value;
	private String note;
	private String encodedValue;
	private String encodedNote;
	private int count;
	private boolean flagged;

	private static char separator = ' ';

	public Triplet(String line) {
		int first = line.indexOf(separator);
		int last = line.lastIndexOf(separator);
		this.name = line.substring(0, first);
		this.encodedValue = line.substring(first + 1, last);
		this.encodedNote = line.substring(last + 1, line.length());
		this.value = StringCodec.decode(this.encodedValue);
		this.note = StringCodec.decode(this.encodedNote);
	}

	public Triplet(String name, String value, String note) {
		this.name = name;
		this.value = value;
		this.note = note;
		this.encodedValue = StringCodec.encode(value);
		this.encodedNote = StringCodec.encode(note);
	}

	public final String toString() {
		return this.name + separator + this.encodedValue + separator + this.encodedNote;
	}

	public static String getNote(Triplet triplet) {
		return triplet.note;
	}

	public static String getName(Triplet triplet) {
		return triplet.name;
	}

	public static boolean setFlagged(Triplet triplet, boolean flag) {
		return triplet.flagged = flag;
	}

	public static int setCount(Triplet triplet, int count) {
		return triplet.count = count;
	}

	public static String getValue(Triplet triplet) {
		return triplet.value;
	}

	public static int getCount(Triplet triplet) {
		return triplet.count;
	}

	public static boolean isFlagged(Triplet triplet) {
		return triplet.flagged;
	}
}
