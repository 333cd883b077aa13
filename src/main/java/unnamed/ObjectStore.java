/*
 * Converts between PropertyMap records and the binary layout described on the class, keeping each
 * record under an Integer id in a StorageBackend. load and getEntry open the id's input and decode
 * it through readRecord, which reads each value by its one-byte tag. save opens the id's output
 * and encodes through writeStream, which gets its tags from tagOf. DATA values are not read into
 * memory on loading; they are handed over as StreamSource references to their place in the record,
 * and on saving they are copied out of their stream. flush commits the backend.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Reads and writes the records of a storage as property maps:
 * short type, short count, then count times (short key, byte tag, value).
 */
public final class ObjectStore {

	/** The settings. */
	public static final Integer SETTINGS_ID = new Integer(-1);

	/** The root of the canvas. */
	public static final Integer ROOT_ID = new Integer(-2);

	/** The item map of the response waiter. */
	public static final Integer ITEM_MAP_ID = new Integer(-3);

	/** The device. */
	public static final Integer DEVICE_ID = new Integer(-4);

	/**
	 * The tags follow tagOf's order plus one, so Boolean is 1 and StreamSource is 9; ARRAY is ORed
	 * on, so a String[] is tagged 0x18.
	 */
	private static final byte BOOLEAN = 1, BYTE = 2, SHORT = 3, INTEGER = 4, LONG = 5,
			FLOAT = 6, DOUBLE = 7, STRING = 8, DATA = 9, ARRAY = 0x10;

	private final StorageBackend storage;

	public ObjectStore(StorageBackend storage) {
		this.storage = storage;
	}

	public final StorageBackend getStorage() {
		return storage;
	}

	public final void flush() throws IOException {
		storage.commit();
	}

	/** The record of the given id, or <code>null</code> if there is none. */
	public final PropertyMap load(Integer id) throws IOException {
		InputStream in = storage.openInput(id);
		if (in == null) {
			return null;
		}
		try {
			return readRecord(new DataInputStream(in), id);
		} finally {
			in.close();
		}
	}

	public final PropertyMap getEntry(Integer id) {
		try {
			return load(id);
		} catch (IOException e) {
			// Throws the IOException unchecked: the generic cast in rethrow is erased, so the
			// checked exception passes through unwrapped.
			throw rethrow(e);
		}
	}

	public final PropertyMap readRecord(DataInputStream input, Integer id) throws IOException {
		CountingDataReader in = new CountingDataReader(id, input);
		PropertyMap map = new PropertyMap(in.readShort());
		for (int i = in.readShort(); i > 0; i--) {
			short key = in.readShort();
			byte tag = in.readByte();
			Object value;
			// For an array, the low bits name the element tag, and an int count comes before the
			// elements.
			if ((tag & ARRAY) != 0) {
				int count = in.readInt();
				Object[] values = newArray(tag & ~ARRAY, count);
				for (int j = 0; j < count; j++) {
					values[j] = readValue(in, tag & ~ARRAY);
				}
				value = values;
			} else {
				value = readValue(in, tag);
			}
			map.setValue(key, value);
		}
		return map;
	}

	private Object readValue(CountingDataReader in, int tag) throws IOException {
		switch (tag) {
			case BOOLEAN:
				return new Boolean(in.readBoolean());
			case BYTE:
				return new Byte(in.readByte());
			case SHORT:
				return new Short(in.readShort());
			case INTEGER:
				return new Integer(in.readInt());
			case LONG:
				return new Long(in.readLong());
			case FLOAT:
				return new Float(in.readFloat());
			case DOUBLE:
				return new Double(in.readDouble());
			case STRING:
				return in.readUtf8String();
			case DATA:
				int length = in.readInt();
				// The bytes are not read: the source gets the record id, the reader's current
				// position and the length, and the reader skips past them.
				StreamSource source = new StreamSource(this, in.key, in.position, length);
				in.skipBytes(length);
				return source;
			default:
				throw new IOException("Unknown tag " + tag);
		}
	}

	private static Object[] newArray(int tag, int count) throws IOException {
		switch (tag) {
			case BOOLEAN:
				return new Boolean[count];
			case BYTE:
				return new Byte[count];
			case SHORT:
				return new Short[count];
			case INTEGER:
				return new Integer[count];
			case LONG:
				return new Long[count];
			case FLOAT:
				return new Float[count];
			case DOUBLE:
				return new Double[count];
			case STRING:
				return new String[count];
			default:
				// Any other tag, DATA included, makes a StreamSource array; an unknown element tag
				// still fails in readValue once an element is read.
				return new StreamSource[count];
		}
	}

	public final void save(Integer id, PropertyMap map) throws IOException {
		OutputStream out = storage.openOutput(id);
		try {
			writeStream(out, map);
		} finally {
			out.close();
		}
	}

	public final void writeStream(OutputStream stream, PropertyMap map) throws IOException {
		DataOutputStream out = new DataOutputStream(stream);
		out.writeShort(map.type);
		out.writeShort(map.size());
		for (Enumeration e = map.keys(); e.hasMoreElements();) {
			Short key = (Short) e.nextElement();
			Object value = map.get(key);
			out.writeShort(key.shortValue());
			// An int[] is stored as ARRAY | INTEGER, so it reads back as an Integer[], not an
			// int[].
			if (value instanceof int[]) {
				int[] ints = (int[]) value;
				out.writeByte(ARRAY | INTEGER);
				out.writeInt(ints.length);
				for (int i = 0; i < ints.length; i++) {
					out.writeInt(ints[i]);
				}
			} else if (value instanceof Object[]) {
				Object[] values = (Object[]) value;
				// The element tag comes from the array's declared component type, so an Object[]
				// or an array of any unlisted type throws IOException.
				out.writeByte(ARRAY | tagOf(value.getClass().getComponentType()));
				out.writeInt(values.length);
				for (int i = 0; i < values.length; i++) {
					writeValue(out, values[i]);
				}
			} else {
				out.writeByte(tagOf(value.getClass()));
				writeValue(out, value);
			}
		}
		out.flush();
	}

	/**
	 * Classes are matched by identity and the index plus one is returned, matching the tag
	 * constants; any other class throws IOException.
	 */
	private static byte tagOf(Class type) throws IOException {
		Class[] types = { Boolean.class, Byte.class, Short.class, Integer.class, Long.class,
				Float.class, Double.class, String.class, StreamSource.class };
		for (byte i = 0; i < types.length; i++) {
			if (types[i] == type) {
				return (byte) (i + 1);
			}
		}
		throw new IOException("Cannot store " + type);
	}

	private static void writeValue(DataOutputStream out, Object value) throws IOException {
		switch (tagOf(value.getClass())) {
			case BOOLEAN:
				out.writeBoolean(((Boolean) value).booleanValue());
				break;
			case BYTE:
				out.writeByte(((Byte) value).byteValue());
				break;
			case SHORT:
				out.writeShort(((Short) value).shortValue());
				break;
			case INTEGER:
				out.writeInt(((Integer) value).intValue());
				break;
			case LONG:
				out.writeLong(((Long) value).longValue());
				break;
			case FLOAT:
				out.writeFloat(((Float) value).floatValue());
				break;
			case DOUBLE:
				out.writeDouble(((Double) value).doubleValue());
				break;
			case STRING:
				byte[] bytes = ((String) value).getBytes("UTF-8");
				// A string is stored as its UTF-8 byte count in a short, followed by the bytes.
				out.writeShort(bytes.length);
				out.write(bytes);
				break;
			default:
				InputStream in = ((StreamSource) value).open();
				try {
					// Reads as many bytes as the stream reports available and writes them after an
					// int length.
					byte[] data = new byte[in.available()];
					new DataInputStream(in).readFully(data);
					out.writeInt(data.length);
					out.write(data);
				} finally {
					in.close();
				}
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
