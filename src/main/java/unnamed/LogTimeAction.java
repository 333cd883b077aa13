package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.Date;

/**
 * Passes the current time to the startup scheduler.
 */
public final class LogTimeAction extends Action {
    public final void execute() {
        Nemo.startup.schedule(new Date(), 1);
    }
}
