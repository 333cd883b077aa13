package unnamed;

import com.zensavia.nemo.Nemo;

import javax.microedition.midlet.MIDlet;

public final class ExitTask implements Runnable {

    private final Nemo runnerTarget;

    public ExitTask(Nemo target) {
        runnerTarget = target;
    }

    public final void run() {
        runnerTarget.destroyApp(true);
        ((MIDlet) runnerTarget).notifyDestroyed();
    }

}
