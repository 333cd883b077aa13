/*
 * Drives the debug menu of a running Nemo. openMenu types a key sequence on the page canvas and
 * waits for a List. command, choose and back call a screen's CommandListener through reflection,
 * as the soft keys would. All tests share one Nemo, started once by NemoTest.start. The factory
 * reset replaces Nemo.logger and Nemo.instance, so the code reads those fields again rather than
 * keeping references.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.NemoTest.logged;
import static unnamed.NemoTest.node;
import static unnamed.NemoTest.waitFor;

import com.zensavia.nemo.Nemo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** The debug menu, its log and the factory reset of the running Nemo. */
public class DebugTest {

	@BeforeClass
	public static void start() throws Exception {
		NemoTest.start();
	}

	static Displayable current() {
		return Display.getDisplay(Nemo.instance).getCurrent();
	}

	static CommandListener listener(Displayable screen) throws Exception {
		// The listener getter is not public, so it is reached by reflection.
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		return (CommandListener) listener.invoke(screen);
	}

	/** Gives a command to the screen's listener, as the soft keys do. */
	static void command(Displayable screen, Command command) throws Exception {
		listener(screen).commandAction(command, screen);
	}

	static void back(Displayable screen) throws Exception {
		// Uses the listener's own backCommand field, so the screen handles it as its back soft
		// key.
		command(screen, field(listener(screen), "backCommand"));
	}

	static Command field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (Command) field.get(owner);
	}

	static List openMenu() throws Exception {
		for (char key : "92423649".toCharArray()) {
			Nemo.pageCanvas.keyPressed(key);
		}
		waitFor(() -> current() instanceof List);
		return (List) current();
	}

	static void choose(List menu, int index) throws Exception {
		menu.setSelectedIndex(index, true);
		// Selects the row, then sends the List's selCommand, as a press of the select key does.
		Field select = List.class.getDeclaredField("selCommand");
		select.setAccessible(true);
		command(menu, (Command) select.get(menu));
	}

	@Test
	public void menuShowsTheLogAndTheSettingsAndGoesBack() throws Exception {
		List menu = openMenu();
		assertEquals("Debug Menu", menu.getTitle());
		// 30 entries go in but the form keeps 20, newest last. Item 19 is entry 29, so the oldest
		// entries are dropped from the front.
		for (int i = 0; i < 30; i++) {
			Nemo.logger.info("entry " + i);
		}
		assertEquals(20, Nemo.logger.logForm.size());
		assertEquals("INFO: entry 29", ((StringItem) Nemo.logger.logForm.get(19)).getText());

		choose(menu, 1);
		waitFor(() -> current() == Nemo.logger.logForm);
		assertTrue(logged("http://localhost:8765"));
		back(Nemo.logger.logForm);
		waitFor(() -> current() == menu);
		back(menu);
		waitFor(() -> current() == Nemo.pageCanvas);
	}

	@Test
	public void factoryResetInstallsTheLayoutAgain() throws Exception {
		Nemo.preferences.put("name", "before the reset");
		Logger before = Nemo.logger;
		// 1380 is the Factory reset entry.
		PageTest.select(1380);
		// no settling: the reset stops this dispatcher
		Nemo.pageCanvas.keyPressed(-5);
		// the display shows the new canvas once its own event thread gets to it
		waitFor(() -> Nemo.logger != before && Nemo.instance != null && node(1000) != null && current() == Nemo.pageCanvas);
		assertTrue(logged("Installing"));
		assertFalse("preferences cleared", "before the reset".equals(Nemo.preferences.get("name")));
	}

	@Test
	public void bluetoothClientReceivesWhatIsLoggedAfterItConnected() throws Exception {
		choose(openMenu(), 2);
		// Waits for the notifier first, so the client's service search can find the server.
		waitFor(() -> Nemo.logger.btLogger != null && Nemo.logger.btLogger.notifier != null);
		// The client runs in its own JVM with BlueCove's emulator stack and the same class path.
		Process client = new ProcessBuilder("java", "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
				"-cp", System.getProperty("java.class.path"), LogClient.class.getName()).redirectErrorStream(true).start();
		StringBuffer printed = new StringBuffer();
		Thread reader = new Thread(() -> {
			try {
				for (int c; (c = client.getInputStream().read()) != -1;) {
					printed.append((char) c);
				}
			} catch (Exception e) {
			}
		});
		reader.start();
		try {
			waitFor(() -> Nemo.logger.btLogger.sender != null);
			Nemo.logger.warn("sent over Bluetooth");
			waitFor(() -> printed.indexOf("30000 sent over Bluetooth") != -1);
		} finally {
			// Kills the client even when the wait fails, and leaves the menu so later tests start
			// on the page canvas.
			client.destroy();
			back((List) current());
		}
	}
}
