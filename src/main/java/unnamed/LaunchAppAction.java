/*
 * Tries two launch mechanisms in turn, each guarded by checking that a platform class exists. The
 * Sony Ericsson launcher gets setting 8, then the content registry launcher gets setting 3, and if
 * that fails the URL in setting 4 is opened.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class LaunchAppAction extends Action {
    public final void execute() {
        try {
            Class.forName("com.sonyericsson.ams.ApplicationManager");
            
            // A successful launch ends here; a false result falls through to the registry attempt
            // below.
            if (ApplicationLauncher.launch(settings.getString((short) 8))) {
                return;
            }
        } catch (final ClassNotFoundException e) {
            Nemo.logger.info("This phone does not support custom Sony Ericsson application launching.");
        }
        
        try {
            Class.forName("javax.microedition.content.Registry");
            
            // When the registry class is missing, the catch below only logs, so the URL fallback
            // is not tried.
            if (!AppLauncher.launch(settings.getString((short) 3))) {
                final String url = settings.getString((short) 4);
                
                if (url != null) {
                    Nemo.smsUpdateScheduler.scheduleTask(new UrlLauncherTask(url));
                }
            }

        } catch (final ClassNotFoundException e) {
            Nemo.logger.info("This phone does not support standard application launching.");
        }
    }
    
    /**
     * Load a class by name, converting a missing class into a
     * <code>NoClassDefFoundError</code>.
     */
    static Class loadClass(final String name) {
        try {
            return Class.forName(name);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
