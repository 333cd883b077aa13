/*
 * Restarts the application on a new thread: it destroys the running app, deletes the storage
 * index, clears the shared static services, then calls startApp on the saved instance.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.IOException;

public final class RestartAppTask extends Action implements Runnable {

	public void execute() {
		new Thread(this).start();
	}

	public void run() {
		Nemo.instance.destroyApp(true);
		try {
			Nemo.resources.getStorage().deleteIndex();
		} catch (IOException e) {
			// the store stays as it was: the application starts again all the same
			e.printStackTrace();
		}

		// The instance is kept in a local because the static field is cleared before startApp is
		// called.
		Nemo app = Nemo.instance;
		Nemo.instance = null;
		Nemo.logger = null;
		Nemo.taskRunner = null;
		Nemo.pageCanvas = null;
		Nemo.resources = null;
		Nemo.responseWaiter = null;
		Nemo.statistics = null;
		Nemo.preferences = null;
		Nemo.smsUpdateScheduler = null;
		System.gc();

		app.startApp();
	}
}
