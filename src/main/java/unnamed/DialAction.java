package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * Invoke the dialer when an action is fired.
 */
public final class DialAction extends Action {
    public final void execute() {
        // Setting 1 names a preference key; the encoded value stored under it is dialled, not the
        // key itself.
        final String key = settings.getString((short) 1);
        Nemo.smsUpdateScheduler.scheduleTask(new UrlLauncherTask("tel:" + Nemo.preferences.getEncoded(key)));
    }
}
