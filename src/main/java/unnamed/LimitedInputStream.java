/*
 * Wraps a stream so reading starts at a given offset and ends after a given byte count. The
 * available method reports the bytes left in that window, not what the underlying stream holds.
 * Close, mark and reset pass straight through.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends InputStream {
	private InputStream stream;
	private int remaining;
	
	// Skips the underlying stream ahead to the offset
	public LimitedInputStream(InputStream stream, int offset, int length) throws IOException {
		this.stream = stream;
		remaining = length;
		// Skip may return fewer bytes than asked, so this repeats; e.g. offset 100 after a skip of
		// 60 asks for 40 more.
		for (int skipped = 0; skipped < offset; skipped += stream.skip(offset - skipped));
	}
	
	public final int available() {
		return remaining;
	}
	
	public final void close() throws IOException {
		stream.close();
	}
	
	public final void mark(int readLimit) {
		stream.mark(readLimit);
	}
	
	public final boolean markSupported() {
		return stream.markSupported();
	}
	
	public final int read() throws IOException {
		if (remaining == 0)
			return -1;
		--remaining;
		return stream.read();
	}
	
	public final int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
	
	public final int read(byte[] buffer, int offset, int length) throws IOException {
		if (remaining == 0)
			return -1;
		if (length > remaining)
			length = remaining;
		final int actual = stream.read(buffer, offset, length);
		// A -1 at end of stream leaves the remaining count unchanged.
		if (actual > 0)
			remaining -= actual;
		return actual;
	}
	
	public final void reset() throws IOException {
		stream.reset();
	}
	
	public final long skip(long length) throws IOException {
		final long skipped = stream.skip(Math.min(length, remaining));
		remaining -= skipped;
		return skipped;
	}
}
