/*
 * Counts bytes as it forwards them to the owner's shared dataOut; on close it registers the record
 * as an entry at the owner's current dataSize offset with that length, then advances dataSize.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

final class RecordWriteStream extends OutputStream {

	private int recordId;

	private int byteCount;

	private final FileStore owner;

	public RecordWriteStream(FileStore owner, int recordId) {
		this.owner = owner;
		this.recordId = recordId;
	}

	public void write(int b) throws IOException {
		byteCount++;
		owner.dataOut.write(b);
	}

	public void write(byte[] b) throws IOException {
		byteCount += b.length;
		owner.dataOut.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		byteCount += len;
		owner.dataOut.write(b, off, len);
	}

	public void close() throws IOException {
		try {
			owner.putEntry(recordId, owner.dataSize, byteCount);
			owner.dataSize += byteCount;
			owner.dataOut.flush();
		} finally {
			// The unlock sits in finally so that a failure in putEntry or flush still frees the
			// owner's write lock.
			owner.writeLock.unlock();
		}
	}
}
