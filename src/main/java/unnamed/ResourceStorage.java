/*
 * A read-only storage backend that loads every resource from a bundled classpath file into memory
 * at construction, keyed by integer id. Reads return a new ByteArrayInputStream over the stored
 * bytes. Write, index and listing operations throw IOException, and select does nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public final class ResourceStorage extends StorageBackend {

	private Hashtable resources;

	public ResourceStorage(String path) throws IOException {
		this.resources = new Hashtable();
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
		// header values and the file table are skipped
		in.readShort();
		in.readShort();
		int fileCount = in.readInt();
		for (int i = 0; i < fileCount; i++) {
			in.readInt();
		}
		// Each resource is an int id, an int byte length, then that many bytes; readFully throws
		// EOFException if the file is shorter.
		int resourceCount = in.readInt();
		for (int i = 0; i < resourceCount; i++) {
			Integer key = new Integer(in.readInt());
			byte[] value = new byte[in.readInt()];
			in.readFully(value);
			resources.put(key, value);
		}
		in.close();
	}
	
	public final InputStream openInput(Integer id) {
		byte[] value = (byte[]) resources.get(id);
		// An unknown id gives null rather than an exception.
		if (value != null) {
			return new ByteArrayInputStream(value);
		} else {
			return null;
		}
	}

	public boolean isEmpty() {
		// Reports non-empty regardless of how many resources were loaded.
		return false;
	}

	public StorageBackend getSubStorage(int size) {
		return null;
	}

	public void select(int id) {
		
	}

	public void commit() throws IOException {
		throw new IOException("Not implemented");
	}

	public void writeIndex() throws IOException {
		throw new IOException("Not implemented");
	}

	public void deleteIndex() throws IOException {
		throw new IOException("Not implemented");
	}

	public int[] listRecordIds() throws IOException {
		throw new IOException("Not implemented");
	}

	public OutputStream openOutput(Integer id) throws IOException {
		throw new IOException("Not implemented");
	}

	public void flushStorage() throws IOException {
		throw new IOException("Not implemented");
	}

	public InputStream openNamedInput(String name) throws IOException {
		throw new IOException("Not implemented");
	}

	public OutputStream openNamedOutput(String name) throws IOException {
		throw new IOException("Not implemented");
	}
}
