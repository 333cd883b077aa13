package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Statistics is used to keep track of user persistent statistical
 * information.
 */
public final class Statistics {
    /**
     * Set if persistant statistics have been changed since last
     * load / save.
     */
    public boolean dirty;

    /**
     * Persistant statistics.
     */
    public Hashtable counts;

    /**
     * Construct a new Statistics object from a specific storage backend.
     */
    public Statistics(final StorageBackend backend) {
        // The stored format is an int count followed by that many pairs of a UTF key and an int
        // value, as save writes them.
        counts = new Hashtable();

        try {
            final InputStream stream = backend.openNamedInput("statistics");
            final DataInputStream in = new DataInputStream(stream);

            try {
                // Reads exactly as many pairs as the leading count says.
                for (int i = in.readInt() - 1; i >= 0; --i) {
                    counts.put(in.readUTF(), new Integer(in.readInt()));
                }
            } finally {
                in.close();
            }
        } catch (final Exception ignored) {
            counts.clear();
        }
    }

    /**
     * Save the current persistant statistics to a specific storage
     * backend.
     */
    public final void save(final StorageBackend backend) throws IOException {
        // Nothing is written while dirty is false.
        if (dirty) {
            final OutputStream stream = backend.openNamedOutput("statistics");
            final DataOutputStream out = new DataOutputStream(stream);
            try {
                // The count goes first so the constructor knows how many pairs to read.
                out.writeInt(counts.size());

                for (final Enumeration e = counts.keys(); e.hasMoreElements();) {
                    final String k = (String) e.nextElement();
                    // Keys must be Strings and values Integers, or the casts fail mid-write.
                    final Integer v = (Integer) counts.get(k);

                    out.writeUTF(k);
                    out.writeInt(v.intValue());
                }
            } finally {
                out.close();
            }
        }
    }

    /**
     * Completely clear this persistant fact store.
     */
    public final void clear() {
        // Marking dirty ensures the next save writes the empty table.
        dirty = true;
        counts.clear();
    }
}
