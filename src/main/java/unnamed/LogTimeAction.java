package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.Date;

/**
 * Passes the current time to the startup scheduler.
 */
public final class LogTimeAction extends Action {
    public final void execute() {
        // Each firing schedules with the time of execution.
        Nemo.smsUpdateScheduler.scheduleUpdate(new Date(), 1);
    }
}
