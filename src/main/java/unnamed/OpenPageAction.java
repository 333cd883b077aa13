/*
 * Resolves setting 1 through the preferences and schedules an HttpHeadTask for the resulting
 * location.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class OpenPageAction extends Action {

	public final void execute() {
		String location = this.settings.getString((short) 1);
		location = Nemo.preferences.resolve(location);
		Nemo.smsUpdateScheduler.scheduleTask(new HttpHeadTask(location));
	}
}
