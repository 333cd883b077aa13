/*
 * Runs destroyApp(true) and then notifyDestroyed on the given MIDlet, from whichever thread runs
 * it.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class ExitTask implements Runnable {

    private final Nemo midlet;

    public ExitTask(Nemo target) {
        midlet = target;
    }

    public final void run() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

}
