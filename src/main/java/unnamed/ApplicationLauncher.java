/*
 * Starts an application through the platform application manager from one comma-separated string,
 * returning false and logging instead of throwing on any failure.
 */
package unnamed;

import com.zensavia.nemo.Nemo;
import com.sonyericsson.ams.ApplicationManager;

final class ApplicationLauncher {
	private ApplicationLauncher() {
	}
	
	public static boolean launch(String arguments) {
		try {
			// The arguments are three comma-separated parts
			int i = arguments.indexOf(',', 0),
			    j = arguments.lastIndexOf(',');
			// For "A,B,C", i is 1 and j is 3; with fewer than two commas, a substring call throws.
			final String application_class = arguments.substring(0, i),
			             midlet_name = arguments.substring(i + 1, j),
			             package_name = arguments.substring(j + 1, arguments.length());
			ApplicationManager.getApplicationManager().startApplication(midlet_name, package_name, application_class, true);
		} catch (Exception e) {
			Nemo.logger.log("An exception occured during application launching. " + e.toString(), 40000);
			return false;
		}
		
		return true;
	}
}
