/*
 * Stores numbered entries in MIDP record stores and keeps a sorted in-memory index, which is saved
 * as a single record in the store named index. The index is a flat list of triples; entryCount
 * counts ints, so it is three times the number of entries. Entries below externalThreshold sit in
 * one record, and larger ones are read through a stream. getSubStorage builds a child that shares
 * the stores and locks and is filled through select or putEntry. flushStorage then deletes stores
 * and records that no entry refers to.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RmsStorage extends StorageBackend {

	private RmsStorage parent;

	int recordType;

	int recordLimit;

	/**
	 * Entries whose length is below this value are held whole in one record; the others are read
	 * as a stream.
	 */
	int externalThreshold;

	/**
	 * Set by openOutput and by sub-storage creation; writeIndex writes only when it is set.
	 */
	private boolean dirty;

	private int entryCount;

	/**
	 * Triples sorted by id: id, then length << 8 | store index, then record id. For example,
	 * 0x00012C03 means length 300 in store 3, so the store index has 8 bits and the length has 24.
	 */
	private int[] entries;

	/**
	 * Open record stores, indexed by the store number packed into entries; sub-storages share this
	 * same Vector.
	 */
	Vector stores;

	/**
	 * Sub-storages share both locks, so a parent and its children serialize on the same monitors.
	 */
	MonitorLock readLock;

	MonitorLock writeLock;

	public RmsStorage(PropertyMap properties) {
		this.recordType = properties.getInt((short) 5);
		this.recordLimit = properties.getInt((short) 7);
		this.externalThreshold = properties.getInt((short) 6);
		this.dirty = false;
		this.entryCount = 0;
		this.entries = new int[0];
		this.stores = new Vector();
		this.readLock = new MonitorLock();
		this.writeLock = new MonitorLock();
		loadIndex();
	}

	/**
	 * Closes every open store; the first failure stops the loop and is rethrown as IOException.
	 */
	public final void commit() throws IOException {
		for (int i = 0; i < stores.size(); i++) {
			try {
				((RecordStore) stores.elementAt(i)).closeRecordStore();
			} catch (RecordStoreException e) {
				throw new IOException(e.toString());
			}
		}
	}

	/**
	 * Index layout: store count, entry-int count, one int per store (its name as hex), then the
	 * entry ints.
	 */
	private void loadIndex() {
		RecordStore indexStore = null;
		try {
			indexStore = RecordStore.openRecordStore("index", true);
			RecordEnumeration indexEnum = indexStore.enumerateRecords(null,
					null, false);
			if (indexEnum.hasNextElement()) {
				int indexId = indexEnum.nextRecordId();
				DataInputStream in = new DataInputStream(
						new ByteArrayInputStream(indexStore.getRecord(indexId)));
				int storeCount = in.readInt();
				entryCount = in.readInt();
				// For example, 2 stores and 6 entry ints need 4 + 4 + 4 * 8 = 40 bytes; any other
				// record size is treated as corrupt.
				if (indexStore.getRecordSize(indexId) != (4 + 4 + 4 * (storeCount + entryCount))) {
					throw new Exception("Index Corrupt");
				}
				for (int i = 0; i < storeCount; i++) {
					// Each store is named by the hex text of its number and must already exist,
					// since the create flag is false.
					stores.addElement(RecordStore.openRecordStore(
							Integer.toHexString(in.readInt()), false));
				}
				entries = new int[entryCount];
				for (int i = 0; i < entryCount; i++) {
					entries[i] = in.readInt();
				}
			}
			indexEnum.destroy();
			indexStore.closeRecordStore();
		} catch (Exception e) {
			entryCount = 0;
			entries = new int[0];
			try {
				// an open store could not be deleted when the layout is installed afresh
				commit();
				indexStore.closeRecordStore();
			} catch (Exception closing) {
			}
			stores.removeAllElements();
		}
	}

	public boolean isEmpty() {
		return entryCount == 0;
	}

	public final void writeIndex() throws IOException {
		try {
			writeLock.lock();
			// Clearing parent ends this instance's link to the storage it was derived from.
			parent = null;
			// Nothing is written unless openOutput or a sub-storage has marked the index dirty.
			if (!dirty) {
				return;
			}
			dirty = false;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buf);
			int storeCount = stores.size();
			out.writeInt(storeCount);
			out.writeInt(entryCount);
			for (int i = 0; i < storeCount; i++) {
				RecordStore store = (RecordStore) stores.elementAt(i);
				String name = store.getName();
				// Each store is closed and reopened, and the new handle replaces the old one in
				// the shared Vector; parseInt with radix 16 recovers the number that loadIndex
				// turns back into the name.
				store.closeRecordStore();
				store = RecordStore.openRecordStore(name, false);
				stores.setElementAt(store, i);
				out.writeInt(Integer.parseInt(name, 16));
			}
			for (int i = 0; i < entryCount; i++) {
				out.writeInt(entries[i]);
			}
			// The old index store is deleted and recreated so that it holds exactly one record,
			// which loadIndex reads as the first.
			deleteIndex();
			RecordStore indexStore = RecordStore.openRecordStore("index", true);
			byte[] indexData = buf.toByteArray();
			indexStore.addRecord(indexData, 0, indexData.length);
			indexStore.closeRecordStore();
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		} finally {
			writeLock.unlock();
		}
	}

	public final void deleteIndex() throws IOException {
		try {
			writeLock.lock();
			RecordStore.deleteRecordStore("index");
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		} finally {
			writeLock.unlock();
		}
	}

	public final int[] listRecordIds() {
		// Dividing by three gives the entry count; the loop then takes every third int, the id, in
		// sorted order, so ids 4 and 9 give -6, -5, 4, 9.
		int entryCount = this.entryCount / 3;
		int[] recordIds = new int[2 + entryCount];
		// two fixed ids come before the stored ones
		recordIds[0] = -6;
		recordIds[1] = -5;
		for (int i = 0, j = 0; i < entryCount; i++, j += 3) {
			recordIds[2 + i] = entries[j];
		}
		return recordIds;
	}

	/**
	 * Binary search over entry positions: it probes the id at mid * 3 and returns the array offset
	 * of the triple (a multiple of 3), or -1; it relies on ids being sorted in ascending order.
	 */
	private int findEntry(int id) {
		int min = 0;
		int max = (entryCount / 3) - 1;
		while (min <= max) {
			int mid = (min + max) / 2;
			int key = entries[mid * 3];
			if (key > id) {
				max = mid - 1;
			} else if (key == id) {
				return mid * 3;
			} else {
				min = mid + 1;
			}
		}
		return -1;
	}

	public final InputStream openInput(Integer id) throws IOException {
		int i = findEntry(id.intValue());
		// Unknown ids give null, and a zero length yields an empty stream without touching any
		// store.
		if (i == -1) {
			return null;
		}
		int length = (entries[i + 1] >>> 8);
		int store = (entries[i + 1] & 0x000000FF);
		int record = entries[i + 2];
		if (length == 0) {
			return new ByteArrayInputStream(new byte[] {});
		} else if (length < externalThreshold) {
			// Small entries are copied out whole, so the read lock is held only during getRecord.
			try {
				readLock.lock();
				RecordStore resourceStore = (RecordStore) stores
						.elementAt(store);
				return new ByteArrayInputStream(resourceStore
						.getRecord(record));
			} catch (RecordStoreException e) {
				throw new IOException(e.toString());
			} finally {
				readLock.unlock();
			}
		} else {
			// On success the read lock is still held when the stream is returned; it is released
			// here only when constructing the stream throws.
			try {
				readLock.lock();
				return new RecordStoreInputStream(this, length, store,
						record);
			} catch (IOException e) {
				readLock.unlock();
				throw e;
			}
		}
	}

	public final OutputStream openOutput(Integer id) {
		// Returns with the write lock held, and marks the index dirty before any byte is written.
		writeLock.lock();
		dirty = true;
		return new RecordOutputStream(this, id);
	}

	/**
	 * Saves the index, then deletes every record store outside the kept set (index, preferences,
	 * statistics and the open stores). It then deletes, in each open store, the records that no
	 * entry and no large entry's part list points to.
	 */
	public void flushStorage() throws IOException {
		try {
			readLock.lock();
			writeLock.lock();
			writeIndex();
			Vector used = new Vector();
			used.addElement("index");
			used.addElement("preferences");
			used.addElement("statistics");
			for (int i = 0; i < stores.size(); i++) {
				used.addElement(((RecordStore) stores.elementAt(i)).getName());
			}
			String[] names = RecordStore.listRecordStores();
			// listRecordStores returns null when the suite owns no record stores.
			if (names == null) {
				names = new String[0];
			}
			for (int i = 0; i < names.length; i++) {
				if (!used.contains(names[i])) {
					RecordStore.deleteRecordStore(names[i]);
				}
			}
			Vector[] recordsPerStore = new Vector[stores.size()];
			for (int i = 0; i < stores.size(); i++) {
				recordsPerStore[i] = new Vector(
						((RecordStore) stores.elementAt(i)).getNumRecords());
			}
			for (int i = 0; i < entryCount; i += 3) {
				int length = (entries[i + 1] >>> 8);
				int store = (entries[i + 1] & 0x000000FF);
				int record = entries[i + 2];
				recordsPerStore[store].addElement(new Integer(record));
				// a large entry's record lists the other records that
				// hold its data
				if (length >= externalThreshold) {
					RecordStore source = (RecordStore) stores.elementAt(store);
					try {
						byte[] recordData = source.getRecord(record);
						DataInputStream listIn = new DataInputStream(
								new ByteArrayInputStream(recordData));
						int recordCount = listIn.readInt();
						// Part list layout: a count, then a pair of ints, store and record, for
						// each part.
						for (int j = 0; j < recordCount; j++) {
							int targetStore = listIn.readInt();
							int targetRecord = listIn.readInt();
							recordsPerStore[targetStore]
									.addElement(new Integer(targetRecord));
						}
					} catch (RecordStoreException e) {
						throw new IOException(e.toString());
					}
				}
			}
			for (int i = 0; i < stores.size(); i++) {
				RecordStore store = (RecordStore) stores.elementAt(i);
				RecordEnumeration recordEnum = store.enumerateRecords(null,
						null, false);
				while (recordEnum.hasNextElement()) {
					int recordId = recordEnum.nextRecordId();
					// Vector.contains uses equals, so a new Integer matches the stored ones by
					// value.
					if (!recordsPerStore[i].contains(new Integer(recordId))) {
						store.deleteRecord(recordId);
					}
				}
				recordEnum.destroy();
			}
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		} finally {
			readLock.unlock();
			writeLock.unlock();
		}
	}

	public StorageBackend getSubStorage(int size) {
		return new RmsStorage(this, size);
	}

	/**
	 * A child shares stores and locks with its parent but starts empty and dirty, with room for
	 * size entries (3 * size ints); putEntry does not grow the array, so size caps how many
	 * entries the child can take.
	 */
	private RmsStorage(RmsStorage parent, int size) {
		this.parent = parent;
		this.recordType = parent.recordType;
		this.recordLimit = parent.recordLimit;
		this.externalThreshold = parent.externalThreshold;
		this.dirty = true;
		this.entryCount = 0;
		this.entries = new int[3 * size];
		this.stores = parent.stores;
		this.readLock = parent.readLock;
		this.writeLock = parent.writeLock;
	}

	public void select(int id) {
		// parents entries sorted by id -> child entries also sorted by id
		int pid = parent.findEntry(id);
		if (pid == -1) {
			return;
		}
		putEntry(parent.entries[pid], parent.entries[pid + 1],
				parent.entries[pid + 2]);
	}

	/**
	 * Inserts or replaces the triple for id and keeps the ids sorted. Example: for ids 2, 5, 9,
	 * inserting 7 ends the search with min 2 and max 1, so mid becomes 6; the triple at offset 6
	 * shifts right by 3, and 7 is stored at offset 6.
	 */
	void putEntry(int id, int lengthAndStore, int record) {
		// find the element in the array, or the elements
		// location if it isn't in the array
		int mid = 0, min = 0, max = (entryCount / 3) - 1, key = 0;
		while (min <= max) {
			mid = (min + max) / 2;
			key = entries[mid * 3];
			if (key > id) {
				max = mid - 1;
			} else if (key == id) {
				mid *= 3;
				break;
			} else {
				min = mid + 1;
			}
		}
		if (min > max) {
			mid = min * 3;
		}
		// When the id is found, mid already points at its triple and the entry is overwritten in
		// place; when appending at the end, the first test short-circuits before entries[mid] is
		// read.
		if (mid == entryCount || entries[mid] != id) {
			for (int i = entryCount - 1; i >= mid; i--) {
				entries[i + 3] = entries[i];
			}
			entryCount += 3;
		}
		entries[mid] = id;
		entries[mid + 1] = lengthAndStore;
		entries[mid + 2] = record;
	}

	public InputStream openNamedInput(String name) throws IOException {
		try {
			// Returns the first enumerated record of the named store (created if absent) as a
			// stream, or null when the store has no records; the store can be closed first because
			// nextRecord returns a copy of the bytes.
			RecordStore store = RecordStore.openRecordStore(name, true);
			RecordEnumeration recordEnum = store.enumerateRecords(null, null,
					false);
			InputStream in = null;
			if (recordEnum.hasNextElement()) {
				in = new ByteArrayInputStream(recordEnum.nextRecord());
			}
			recordEnum.destroy();
			store.closeRecordStore();
			return in;
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
	}

	public OutputStream openNamedOutput(String name) throws IOException {
		try {
			// Clears all records of the named store and hands the store, still open, to the
			// returned stream.
			RecordStore store = RecordStore.openRecordStore(name, true);
			RecordEnumeration recordEnum = store.enumerateRecords(null, null,
					false);
			while (recordEnum.hasNextElement()) {
				store.deleteRecord(recordEnum.nextRecordId());
			}
			recordEnum.destroy();
			return new RecordStoreStream(store);
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
	}
}
