package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Buffers one record of an RMS storage and writes it into the record
 * stores on close. Data of the block size or more is split into blocks,
 * listed by a record of (store, record) pairs.
 */
final class RecordOutputStream extends ByteArrayOutputStream {

	private final RmsStorage owner;

	private final Integer id;

	RecordOutputStream(RmsStorage owner, Integer id) {
		this.owner = owner;
		this.id = id;
	}

	public final void close() throws IOException {
		try {
			int length = count;
			if (length == 0) {
				owner.putEntry(id.intValue(), 0, 0);
			} else if (length < owner.externalThreshold) {
				int store = freeStore();
				int record = addRecord(store, buf, 0, length);
				owner.putEntry(id.intValue(), length << 8 | store, record);
			} else {
				int blocks = (length + owner.externalThreshold - 1) / owner.externalThreshold;
				ByteArrayOutputStream list = new ByteArrayOutputStream();
				DataOutputStream listOut = new DataOutputStream(list);
				listOut.writeInt(blocks);
				for (int i = 0; i < blocks; i++) {
					int offset = i * owner.externalThreshold;
					int store = freeStore();
					listOut.writeInt(store);
					listOut.writeInt(addRecord(store, buf, offset,
							Math.min(owner.externalThreshold, length - offset)));
				}
				int store = freeStore();
				int record = addRecord(store, list.toByteArray(), 0, list.size());
				owner.putEntry(id.intValue(), length << 8 | store, record);
			}
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		} finally {
			owner.writeLock.release();
		}
	}

	// the last store while it holds fewer records than the limit, else a new one
	private int freeStore() throws RecordStoreException {
		int last = owner.stores.size() - 1;
		if (last >= 0 && ((RecordStore) owner.stores.elementAt(last)).getNumRecords() < owner.recordLimit) {
			return last;
		}
		owner.stores.addElement(RecordStore.openRecordStore(Integer.toHexString(last + 1), true));
		return last + 1;
	}

	private int addRecord(int store, byte[] data, int offset, int length) throws RecordStoreException {
		return ((RecordStore) owner.stores.elementAt(store)).addRecord(data, offset, length);
	}
}
