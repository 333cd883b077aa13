/*
 * Stand-in for the JSR-211 content handler API, which MicroEmulator lacks:
 * a handler known to the Registry stand-in.
 */
package javax.microedition.content;

/**
 * A class holding its types and suffixes here, while JSR-211 makes ContentHandler an interface.
 */
public class ContentHandler {

    private final String id;
    final String[] types;
    final String[] suffixes;

    ContentHandler(String id, String[] types, String[] suffixes) {
        this.id = id;
        this.types = types;
        this.suffixes = suffixes;
    }

    public String getID() {
        return id;
    }
}
