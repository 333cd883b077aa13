package unnamed;

import com.zensavia.nemo.Nemo;

public final class ExitTask implements Runnable {

    private final Nemo runnerTarget;

    public ExitTask(Nemo target) {
        runnerTarget = target;
    }

    public final void run() {
        runnerTarget.destroyApp(true);
        runnerTarget.notifyDestroyed();
    }

}
