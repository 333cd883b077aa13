package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageTest {

	@BeforeClass
	public static void emulator() throws Exception {
		Emulator.start(Emulator.Idle.class.getName());
	}

	static PropertyMap device(boolean files) {
		return ContentWriter.map(0, 5, 0, 6, 64, 7, 4, 8, Boolean.valueOf(files), 9, "file:///root1/store/");
	}

	static byte[] bytes(int length, int seed) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			// The value wraps to a byte. Different seeds give different contents, so records can't
			// be mistaken for each other.
			data[i] = (byte) (i * 7 + seed);
		}
		return data;
	}

	static void write(StorageBackend storage, int id, byte[] data) throws Exception {
		OutputStream out = storage.openOutput(new Integer(id));
		out.write(data);
		out.close();
	}

	static byte[] read(StorageBackend storage, int id, int length) throws Exception {
		InputStream in = storage.openInput(new Integer(id));
		if (in == null) {
			return null;
		}
		byte[] data = new byte[length];
		new DataInputStream(in).readFully(data);
		in.close();
		return data;
	}

	/** Installs four records, one of them past the block size, reopens, updates and flushes. */
	static void installReopenUpdate(boolean files) throws Exception {
		StorageBackend storage = files ? new FileStore(device(true)) : new RmsStorage(device(false));
		assertTrue(storage.isEmpty());
		// The sub-storage has room for four records.
		StorageBackend install = storage.getSubStorage(4);
		// id 0 first: it sorts after all (no) entries, where the empty slots also hold 0
		write(install, 0, bytes(5, 0));
		// Record 3 is empty.
		write(install, 3, new byte[0]);
		write(install, 1, bytes(10, 1));
		write(install, 2, bytes(200, 2));
		install.writeIndex();

		storage = files ? new FileStore(device(true)) : new RmsStorage(device(false));
		assertFalse(storage.isEmpty());
		assertArrayEquals(new int[] { -6, -5, 0, 1, 2, 3 }, storage.listRecordIds());
		assertArrayEquals(bytes(5, 0), read(storage, 0, 5));
		assertArrayEquals(bytes(10, 1), read(storage, 1, 10));
		assertArrayEquals(bytes(200, 2), read(storage, 2, 200));
		if (!files) {
			// a file store's stream runs on past its record: only RMS ends an empty record
			assertEquals(-1, storage.openInput(new Integer(3)).read());
		}
		// Record 4 was never written, so it has no stream.
		assertNull(storage.openInput(new Integer(4)));

		// an update keeps record 2, adds 4 and drops the others, so that the flush
		// moves 2 and 4 down; like SyncTask it makes room for more records than it gets
		StorageBackend update = storage.getSubStorage(4);
		update.select(2);
		write(update, 4, bytes(100, 4));
		update.writeIndex();
		update.flushStorage();
		// After the flush only the kept 2 and the new 4 remain.
		assertArrayEquals(new int[] { -6, -5, 2, 4 }, update.listRecordIds());
		// The update is committed after its ids are checked, so the reopened storage below sees
		// the flushed state.
		update.commit();

		storage = files ? new FileStore(device(true)) : new RmsStorage(device(false));
		assertArrayEquals(new int[] { -6, -5, 2, 4 }, storage.listRecordIds());
		assertArrayEquals(bytes(200, 2), read(storage, 2, 200));
		assertArrayEquals(bytes(100, 4), read(storage, 4, 100));
		assertNull(storage.openInput(new Integer(1)));
		storage.commit();
	}

	@Test
	public void rmsStorageKeepsRecordsAcrossStoresAndBlocks() throws Exception {
		installReopenUpdate(false);
		// 4 records a store: the blocks of the large records spread over several stores
		assertTrue(RecordStore.listRecordStores().length > 3);
	}

	@Test
	public void fileStoreKeepsRecords() throws Exception {
		installReopenUpdate(true);
	}
}
