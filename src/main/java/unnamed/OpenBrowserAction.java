/*
 * Reads setting 1 as a URL, resolves it through the preferences and schedules a UrlLauncherTask. A
 * missing setting does nothing.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class OpenBrowserAction extends Action {
	
	public final void execute() {

		String url = this.settings.getString((short) 1);
		if (url == null) return;
		url = Nemo.preferences.resolve(url);

		String lowercaseUrl = url.toLowerCase();
		if (!(lowercaseUrl.startsWith("http://") || lowercaseUrl.startsWith("https://")))
			url = "http://" + url;
		Nemo.logger.info("Launching browser with URL \"" + url + "\"");
		Nemo.smsUpdateScheduler.scheduleTask(new UrlLauncherTask(url));
	}
}
