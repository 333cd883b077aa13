/*
 * Holds a name, value and note that round-trip through one line of text. The line constructor
 * splits on the first and last space: the name comes before the first, the encoded value between
 * them and the encoded note after the last, and both are decoded. toString joins the stored
 * encoded forms with the same separator, and count and flag are extra state outside the line.
 */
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
		// "a x y z" gives name "a", encoded value "x y" and note "z". A line with no space, or
		// with only one, makes a substring call throw.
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

	public String getNote() {
		return this.note;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Returns the value just assigned, as does setCount.
	 */
	public boolean setFlagged(boolean flag) {
		return this.flagged = flag;
	}

	public int setCount(int count) {
		return this.count = count;
	}

	public String getValue() {
		return this.value;
	}

	public int getCount() {
		return this.count;
	}

	public boolean isFlagged() {
		return this.flagged;
	}
}
