/*
 * Wraps a DataInputStream and adds the byte size of each read to position, so callers can tell
 * their offset in the stream; key is stored alongside.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

final class CountingDataReader {

	Integer key;

	int position;

	private DataInputStream input;

	public CountingDataReader(Integer key, DataInputStream input) {
		this.key = key;
		this.input = input;
	}

	/**
	 * position is advanced by the full n before the loop; skip may return fewer bytes than asked
	 * for, so the loop repeats until n bytes are consumed.
	 */
	public void skipBytes(int n) throws IOException {
		this.position += n;
		int sum = 0;
		while (sum < n) {
			long skipped = input.skip(n - sum);
			if (skipped == 0) {
				// a stream that skips nothing may be at its end: readByte then throws EOFException
				input.readByte();
				skipped = 1;
			}
			sum += skipped;
		}
	}

	public boolean readBoolean() throws IOException {
		this.position++;
		return input.readBoolean();
	}

	public byte readByte() throws IOException {
		this.position++;
		return input.readByte();
	}

	public short readShort() throws IOException {
		this.position += 2;
		return input.readShort();
	}

	public int readInt() throws IOException {
		this.position += 4;
		return input.readInt();
	}

	public long readLong() throws IOException {
		this.position += 8;
		return input.readLong();
	}

	public float readFloat() throws IOException {
		this.position += 4;
		return input.readFloat();
	}

	public double readDouble() throws IOException {
		this.position += 8;
		return input.readDouble();
	}

	public String readUtf8String() throws IOException {
		// The length prefix is an unsigned 16-bit value, masked so that lengths from 32768 to
		// 65535 stay positive; position counts its 2 bytes through readShort, plus the payload.
		int length = readShort() & 0x0000ffff;
		byte[] bytes = new byte[length];
		position += bytes.length;
		input.readFully(bytes);
		return new String(bytes, "UTF-8");
	}
}
