package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zensavia.nemo.Nemo;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** Nemo itself, started headless, driven as a user drives it. */
public class NemoTest {

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(Nemo.class.getName());
		waitFor(() -> node(1000) != null);
	}

	static SceneNode node(int id) {
		// Null until the canvas exists, so waitFor can poll before Nemo is up and during a
		// restart.
		return Nemo.pageCanvas == null ? null : Nemo.pageCanvas.getComponent(new Integer(id));
	}

	/** Waits up to 30 s: a Bluetooth client's device inquiry alone may take BlueCove's emulator 11 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			// Fails instead of hanging; an exception from the condition ends the wait at once.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	/** Waits until the dispatcher has run everything posted before, and what that posted. */
	static void settle() throws Exception {
		// Three rounds: the first signal waits for what was posted before, the later ones for
		// actions those posted in turn; deeper chains are not awaited.
		for (int i = 0; i < 3; i++) {
			CompletionSignal signal = new CompletionSignal();
			Nemo.taskRunner.postAction(signal);
			signal.awaitFinished();
		}
	}

	static boolean logged(String text) {
		for (int i = 0; i < Nemo.logger.logForm.size(); i++) {
			if (((StringItem) Nemo.logger.logForm.get(i)).getText().indexOf(text) != -1) {
				return true;
			}
		}
		return false;
	}

	/** Stops Nemo as the phone does and starts it again on the same store. */
	static void restart() throws Exception {
		// The static fields are cleared between destroy and start so startApp builds them anew and
		// node() stays null until the new canvas is up.
		Nemo app = Nemo.instance;
		app.destroyApp(true);
		Nemo.instance = null;
		Nemo.pageCanvas = null;
		app.startApp();
		waitFor(() -> node(1000) != null);
	}

	@Test
	public void installsOnceAndKeepsPreferencesAcrossStarts() throws Exception {
		SceneNode root = node(-2);
		assertEquals(node(1000), root.getSelectedChild());
		assertNull("the boot screen is gone", node(100));
		Nemo.preferences.put("name", "Tester");
		Nemo.statistics.counts.put("presses", new Integer(3));
		// Marks the counts as changed, so the restart shows they were kept.
		Nemo.statistics.dirty = true;

		restart();
		assertFalse(logged("Installing"));
		assertEquals("Tester", Nemo.preferences.get("name"));
		assertEquals(new Integer(3), Nemo.statistics.counts.get("presses"));
		assertNotNull(node(1182));
	}

	@Test
	public void pauseAndResumeKeepThePage() throws Exception {
		SceneNode page = node(-2).getSelectedChild();
		Nemo.instance.pauseApp();
		// Pausing ends the dispatcher thread; joining it keeps the new start from overlapping the
		// old thread.
		Nemo.taskRunner.thread.join();
		Nemo.instance.startApp();
		assertEquals(page, node(-2).getSelectedChild());
		// Leaves nothing of this test running when the next one starts.
		settle();
	}
}
