/*
 * Stand-in for Sony Ericsson's application manager, which only their phones
 * have. It launches nothing: it accepts an application whose class it can
 * load and refuses any other.
 */
package com.sonyericsson.ams;

public class ApplicationManager {

    private static final ApplicationManager manager = new ApplicationManager();

    public static ApplicationManager getApplicationManager() {
        return manager;
    }

    public void startApplication(String midletName, String packageName, String applicationClass, boolean exit)
            throws ClassNotFoundException {
        Class.forName(applicationClass);
        System.out.println("ApplicationManager: " + midletName + " of " + packageName + " started");
    }
}
