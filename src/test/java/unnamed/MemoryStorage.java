/*
 * Keeps each record as a byte array in a Hashtable keyed by its Integer id, so stores and
 * preferences can be built and read in tests without RMS or files.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/** A storage of records held in memory, for building and reading records in tests. */
final class MemoryStorage extends StorageBackend {

	final Hashtable records = new Hashtable();

	public InputStream openInput(Integer id) {
		byte[] data = (byte[]) records.get(id);
		return data == null ? null : new ByteArrayInputStream(data);
	}

	public OutputStream openOutput(final Integer id) {
		return new ByteArrayOutputStream() {
			// Bytes reach records only on close, replacing any earlier record under the id.
			public void close() {
				records.put(id, toByteArray());
			}
		};
	}

	public boolean isEmpty() {
		return records.isEmpty();
	}

	/**
	 * Returns a new empty storage that shares no records with this one.
	 */
	public StorageBackend getSubStorage(int size) {
		return new MemoryStorage();
	}

	public void select(int id) {
	}

	public void commit() {
	}

	public void writeIndex() {
	}

	public void deleteIndex() {
	}

	/**
	 * Reports no ids whatever records holds.
	 */
	public int[] listRecordIds() {
		return new int[0];
	}

	public void flushStorage() {
	}

	public InputStream openNamedInput(String name) throws IOException {
		throw new IOException("No named entries");
	}

	public OutputStream openNamedOutput(String name) throws IOException {
		throw new IOException("No named entries");
	}
}
