/*
 * Saves records through ObjectStore over an in-memory storage and reads them back, checking that
 * each kind of value survives and that records written one after another to a stream can be read
 * off one at a time.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

import org.junit.Test;

public class ObjectStoreTest {

	@Test
	public void recordWithEveryTagReadsBack() throws Exception {
		ObjectStore store = new ObjectStore(new MemoryStorage());
		ContentWriter content = new ContentWriter();
		StreamSource data = content.bytes(new byte[] { 5, 6, 7 });
		// One value of each kind, with 70000 past a short, 1L << 40 past an int, a non-ASCII
		// string, an empty string in an array and a negative key.
		PropertyMap record = ContentWriter.map(103, 1, Boolean.TRUE, 2, new Byte((byte) -2), 3, new Short((short) 300),
				4, 70000, 5, new Long(1L << 40), 6, 1.5f, 7, 2.25, 8, "Grüße", -10, new int[] { 4, -2 },
				11, new String[] { "a", "" }, 12, data);
		store.save(new Integer(9), record);

		PropertyMap read = store.load(new Integer(9));
		assertEquals(103, read.type);
		assertEquals(Boolean.TRUE, read.getValue((short) 1));
		assertEquals(new Byte((byte) -2), read.getValue((short) 2));
		assertEquals(new Short((short) 300), read.getValue((short) 3));
		assertEquals(70000, read.getInt((short) 4));
		assertEquals(new Long(1L << 40), read.getValue((short) 5));
		assertEquals(1.5f, read.getFloat((short) 6), 0);
		assertEquals(new Double(2.25), read.getValue((short) 7));
		assertEquals("Grüße", read.getString((short) 8));
		// An int array comes back as Integer[].
		assertArrayEquals(new Integer[] { 4, -2 }, (Integer[]) read.getValue((short) -10));
		assertArrayEquals(new String[] { "a", "" }, (String[]) read.getValue((short) 11));

		// the data value is read from the stored record where it lies
		InputStream in = ((StreamSource) read.getValue((short) 12)).open();
		byte[] bytes = new byte[3];
		new DataInputStream(in).readFully(bytes);
		assertArrayEquals(new byte[] { 5, 6, 7 }, bytes);
		// The stream ends right after the three data bytes.
		assertEquals(-1, in.read());
		// An id never saved loads as null.
		assertNull(store.load(new Integer(10)));
	}

	/**
	 * The timeout ends the run if a cut record makes the read loop without end.
	 */
	@Test(timeout = 10000)
	public void readRecordTakesOneRecordOffAStream() throws Exception {
		ObjectStore store = new ObjectStore(new MemoryStorage());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store.writeStream(out, ContentWriter.map(1, 1, "first"));
		store.writeStream(out, ContentWriter.map(2, 1, "second"));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
		// Each readRecord takes one record off the stream, leaving the next one in place.
		assertEquals("first", store.readRecord(in, new Integer(1)).getString((short) 1));
		assertEquals("second", store.readRecord(in, new Integer(2)).getString((short) 1));

		// a record whose data is cut short ends the read instead of skipping on for ever
		out.reset();
		store.writeStream(out, ContentWriter.map(3, 1, new ContentWriter().bytes(new byte[] { 5, 6, 7 })));
		in = new DataInputStream(new ByteArrayInputStream(out.toByteArray(), 0, out.size() - 1));
		try {
			store.readRecord(in, new Integer(3));
			fail();
		} catch (EOFException expected) {
		}
	}
}
