/*
 * Asks the platform to open the URL and exits the MIDlet when the platform says it must close
 * before the request can proceed.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class UrlLauncherTask extends SafeTimerTask {
	private String url;
	
	public UrlLauncherTask(String url) {
		this.url = url;
	}
	
	public final void doWork() throws Exception {
		boolean launched = Nemo.instance.platformRequest(url);
		if (launched) {
			Nemo.instance.exit();
		}
	}
}
