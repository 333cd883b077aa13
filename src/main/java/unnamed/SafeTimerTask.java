/*
 * Runs doWork under a timer and logs any Exception it throws at error level with a stack trace,
 * keeping it from escaping run.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.TimerTask;

public abstract class SafeTimerTask extends TimerTask {
    public void run() {
        try {
            doWork();
        } catch (final Exception e) {
            // log at error level
            Nemo.logger.log("CommTask threw exception: " + e, 40000);
            e.printStackTrace();
        }
    }

    public abstract void doWork() throws Exception;
}
