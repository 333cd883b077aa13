package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;

/**
 * Writes a named entry of the file store and closes its file after the stream.
 */
final class FileLogStream extends OutputStream {

    private final OutputStream target;
    private final FileConnection connection;

    FileLogStream(OutputStream target, FileConnection connection) {
        this.target = target;
        this.connection = connection;
    }

    /**
     * The stream closes before its file connection, so written bytes reach the file first; if the
     * stream's close throws, the connection stays open.
     */
    public void close() throws IOException {
        target.close();
        connection.close();
    }

    public void write(int b) throws IOException {
        target.write(b);
    }

    public void write(byte b[], int off, int len) throws IOException {
        target.write(b, off, len);
    }
}
