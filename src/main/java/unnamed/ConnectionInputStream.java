/*
 * Reads straight through to a file's input stream and, on close, closes that stream and then the
 * FileConnection it came from, so a caller holding only an InputStream still releases the
 * connection.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;

final class ConnectionInputStream extends InputStream {

    private final InputStream source;
    private final FileConnection connection;

    ConnectionInputStream(InputStream source, FileConnection connection) {
        this.source = source;
        this.connection = connection;
    }

    public void close() throws IOException {
        source.close();
        connection.close();
    }

    public int read() throws IOException {
        return source.read();
    }

    public int read(byte[] b) throws IOException {
        return source.read(b);
    }

    public int read(byte b[], int off, int len) throws IOException {
        return source.read(b, off, len);
    }
}
