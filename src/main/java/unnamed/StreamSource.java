/*
 * Records where one resource's bytes sit in an object store's storage. Each open returns a new
 * stream limited to that offset and length.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

// TODO: This needs a new name
public final class StreamSource {
	private final ObjectStore source;
	private Integer resourceId;
	private int offset,
	            length;
	
	public StreamSource(ObjectStore source, Integer resourceId, int offset, int length) {
		this.source = source;
		this.resourceId = resourceId;
		this.offset = offset;
		this.length = length;
	}
	
	public final InputStream open() throws IOException {
		return new LimitedInputStream(source.getStorage().openInput(resourceId), offset, length);
	}
}
