/*
 * Wraps another InputStream for a FileStore and passes reads, skips and available straight through
 * to it, while refusing marks. The owner's read lock is released only in close, so every stream
 * handed out must be closed to free it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Closing input stream releases the file store's read lock on close.
 */
final class ClosingInputStream extends InputStream {
    /**
     * The wrapped stream.
     */
    private InputStream source;

    /**
     * The file store whose read lock is released on close.
     */
    private final FileStore owner;

    public ClosingInputStream(final FileStore owner, final InputStream source) {
        this.owner = owner;
        this.source = source;
    }

    public final void close() throws IOException {
        try {
            // The release sits in a finally block, so the lock is freed even when closing the
            // wrapped stream throws.
            source.close();
        } finally {
            owner.readLock.release();
        }
    }

    public final int available() throws IOException {
        return source.available();
    }

    public final void mark(final int readlimit) {
        // not implemented
    }

    public final boolean markSupported() {
        return false;
    }

    public final int read() throws IOException {
        return source.read();
    }

    public final int read(final byte[] data) throws IOException {
        return source.read(data);
    }

    public final int read(final byte[] data, final int offset, final int length) throws IOException {
        return source.read(data, offset, length);
    }

    /**
     * Marks are never recorded, so reset has no position to return to and always fails.
     */
    public final void reset() throws IOException {
        throw new IOException();
    }

    public final long skip(final long count) throws IOException {
        return source.skip(count);
    }
}
