package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Buffers a named entry and adds it as the record store's one record on close.
 */
final class RecordStoreStream extends ByteArrayOutputStream {

	private final RecordStore store;

	RecordStoreStream(RecordStore store) {
		this.store = store;
	}

	public final void close() throws IOException {
		try {
			try {
				// Each close adds a new record of the whole buffer. The store is closed even when
				// adding fails, and RMS errors surface as IOException.
				store.addRecord(buf, 0, count);
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
	}
}
