/*
 * Starts another application through the content handler registry, found by handler ID, content
 * type or suffix, and exits this MIDlet when the registry asks for that.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.content.ContentHandler;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

final class AppLauncher {

    private AppLauncher() {
    }

    public static boolean launch(String aId) {
        try {
                Registry registry = Registry.getRegistry(Nemo.class.getName());
                ContentHandler[] handlers = null;

                // the handler is looked up by ID, then by type, then by suffix
                if (registry.forID(aId, true) != null) {
                    handlers = new ContentHandler[] {registry.forID(aId, true)};
                } else if (registry.forType(aId).length > 0) {
                    handlers = registry.forType(aId);
                } else if (registry.forSuffix(aId).length > 0) {
                    handlers = registry.forSuffix(aId);
                } else {
                    return false;
                }

                Invocation invocation = new Invocation();
                // Only the first matching handler is invoked, and no response is asked for.
                invocation.setResponseRequired(false);
                invocation.setID(handlers[0].getID());

                // A true result from invoke means this MIDlet has to exit before the target can
                // run, so exit is started; launch still returns true when invoke returns false.
                if (registry.invoke(invocation)) {
                    Nemo.instance.exit();
                }
        } catch (Exception e) {
                // Any exception is logged and reported as false, the same result as finding no
                // handler.
                Nemo.logger.log("An exception occured during application launching. "+e.toString(), 40000);
                return false;
        }
            return true;
    }

}
