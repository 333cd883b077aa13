/*
 * Stand-in for the JSR-211 content handler registry, which MicroEmulator
 * lacks. It knows the handlers registered with it, by ID, type or suffix,
 * and runs none: invoke only says that a known handler ran.
 */
package javax.microedition.content;

import java.util.Vector;

public class Registry {

    private static final Vector handlers = new Vector();
    private static final Registry registry = new Registry();

    /**
     * Ignores the class name and hands everyone one shared registry, where JSR-211 gives each
     * calling application its own.
     */
    public static Registry getRegistry(String classname) {
        return registry;
    }

    public ContentHandler register(String classname, String[] types, String[] suffixes,
            String[] actions, Object actionnames, String id, String[] accessAllowed) {
        ContentHandler handler = new ContentHandler(id, types, suffixes);
        handlers.addElement(handler);
        return handler;
    }

    public boolean unregister(String classname) {
        // Drops every registered handler whatever the class name, unlike JSR-211, which removes
        // only the one registered for that class.
        handlers.removeAllElements();
        return true;
    }

    public ContentHandler forID(String id, boolean exact) {
        for (int i = 0; i < handlers.size(); i++) {
            ContentHandler handler = (ContentHandler) handlers.elementAt(i);
            if (exact ? handler.getID().equals(id) : handler.getID().startsWith(id)) {
                return handler;
            }
        }
        return null;
    }

    public ContentHandler[] forType(String type) {
        return find(type, true);
    }

    public ContentHandler[] forSuffix(String suffix) {
        return find(suffix, false);
    }

    private ContentHandler[] find(String name, boolean type) {
        Vector found = new Vector();
        for (int i = 0; i < handlers.size(); i++) {
            ContentHandler handler = (ContentHandler) handlers.elementAt(i);
            String[] names = type ? handler.types : handler.suffixes;
            for (int j = 0; names != null && j < names.length; j++) {
                if (names[j].equals(name)) {
                    found.addElement(handler);
                    break;
                }
            }
        }
        ContentHandler[] result = new ContentHandler[found.size()];
        found.copyInto(result);
        return result;
    }

    /** Says that a known handler ran; the caller need not exit for it. */
    public boolean invoke(Invocation invocation) throws ContentHandlerException {
        if (forID(invocation.getID(), true) == null) {
            throw new ContentHandlerException("No handler " + invocation.getID());
        }
        System.out.println("Registry: handler " + invocation.getID() + " invoked");
        return false;
    }
}
