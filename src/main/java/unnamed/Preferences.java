package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * The user's preferences: named strings, kept in the storage's entry
 * "preferences" and put into texts in place of ${key}.
 */
public final class Preferences {

    /** Preference values by key. */
    public Hashtable values = new Hashtable();

    /** Set when the preferences changed since they were loaded. */
    public boolean changed;

    public Preferences(final StorageBackend backend) {
        try {
            // Any failure, from opening to a short read, leaves the preferences empty rather than
            // half read.
            final DataInputStream in = new DataInputStream(backend.openNamedInput("preferences"));

            try {
                // Format: an int count, then that many key and value pairs in DataInput's modified
                // UTF-8. A count of 0 or less reads nothing, and a repeated key keeps its last
                // value.
                for (int i = in.readInt() - 1; i >= 0; --i) {
                    values.put(in.readUTF(), in.readUTF());
                }
            } finally {
                in.close();
            }
        } catch (final Exception ignored) {
            values.clear();
        }
    }

    public final String get(final String key) {
        return key == null ? null : (String) values.get(key);
    }

    /** Sets a preference; a <code>null</code> value removes it. */
    public final void put(final String key, final String value) {
        if (key == null) {
            return;
        }

        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }

        // Set even when the value did not change or a removed key was absent.
        changed = true;
    }

    public final void clear() {
        values.clear();
        changed = true;
    }

    /** The text with the value of each ${key} in its place, "" for an unset key. */
    public final String resolve(final String text) {
        final StringBuffer buffer = new StringBuffer();
        int start = 0;
        int open;

        while ((open = text.indexOf("${", start)) != -1) {
            // An unclosed "${" ends the search; the rest of the text, "${" included, is copied as
            // it is.
            final int close = text.indexOf('}', open);

            if (close == -1) {
                break;
            }

            // Example: "a ${n} b" with n = "5" gives "a 5 b"; with n unset it gives "a  b".
            final String value = get(text.substring(open + 2, close));
            buffer.append(text.substring(start, open)).append(value == null ? "" : value);
            start = close + 1;
        }

        return buffer.append(text.substring(start)).toString();
    }

    public final String getEncoded(final String key) {
        final String value = get(key);
        // An unset key encodes as the empty string, never null.
        return StringCodec.encode(value == null ? "" : value);
    }
}
