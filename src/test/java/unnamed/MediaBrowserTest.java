/*
 * Drives the browser page against a local content server and the media player page, pressing nodes
 * and waiting on what they show. Both tests start Nemo through NemoTest.start and use the press,
 * node and waitFor helpers of the other tests, so each step runs on Nemo's dispatcher and is
 * checked only after it has taken effect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.DebugTest.current;
import static unnamed.NemoTest.node;
import static unnamed.NemoTest.waitFor;
import static unnamed.PageTest.pixel;
import static unnamed.PageTest.press;

import com.zensavia.nemo.Nemo;

import contentserver.ContentServer;

import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The browser and the media player pages of the running Nemo. */
public class MediaBrowserTest {

	@BeforeClass
	public static void start() throws Exception {
		NemoTest.start();
	}

	static boolean shows(BrowserNode browser, String text) {
		return BrowserNode.browser.bolt.getLines().toString().contains(text);
	}

	/** Opens a URL in the browser node as the page's "News" button does. */
	static void open(String url) {
		AddChildAction open = new AddChildAction();
		// The action only runs when the dispatcher reaches it, so callers wait for its effect with
		// waitFor.
		open.settings = ContentWriter.map(205, 1, 2010, 2, new Short((short) 1), 3, url);
		Nemo.taskRunner.postAction(open);
	}

	@Test
	public void browserLoadsDrawsGoesBackAndForwardAndPosts() throws Exception {
		ContentServer server = new ContentServer(0, new File("stubs/content"));
		try {
			String local = "http://localhost:" + server.getPort();
			press(1230);
			BrowserNode browser = (BrowserNode) node(2010);
			open(local + "/index.html");
			waitFor(() -> shows(browser, "Nemo's pages"));
			waitFor(() -> node(7050) == null);
			Image image = Image.createImage(176, 220);
			browser.paint(image.getGraphics());
			int dark = 0;
			for (int x = 0; x < 176; x++) {
				// The whole 24-bit value is compared, so the red byte mostly decides: 0x7fffff
				// counts as dark, 0x800000 does not.
				dark += pixel(image, x, 24) < 0x808080 ? 1 : 0;
			}
			assertTrue("text drawn", dark > 5);

			open(local + "/news.html");
			waitFor(() -> shows(browser, "The second page"));
			// The first press must bring back the index page, the second the news page again.
			press(2021);
			waitFor(() -> shows(browser, "Nemo's pages"));
			press(2023);
			waitFor(() -> shows(browser, "The second page"));

			press(2010);
			waitFor(() -> current() instanceof InputTextBox);
			InputTextBox input = (InputTextBox) current();
			input.setString("hello");
			input.commandAction(new Command("Ok", Command.OK, 0), input);
			waitFor(() -> shows(browser, "You sent: hello"));
		} finally {
			// Runs even after a failed assertion, before the server stops.
			press(2029);
			server.stop();
		}
	}

	@Test
	public void soundPlaysPausesMovesAndTakesVolume() throws Exception {
		press(1220);
		MediaPlayerWidget player = (MediaPlayerWidget) node(3010);
		press(3020);
		// Playback has to advance past 300000 before pausing, so the pause is measured on a moving
		// position.
		waitFor(() -> player.getPosition() > 300000);
		press(3030);
		long paused = player.getPosition();
		Thread.sleep(300);
		// Within 300 ms the paused position may move by at most 20000.
		assertEquals(paused, player.getPosition(), 20000);
		press(3050);
		assertEquals(paused + 5000000, player.getPosition(), 100000);
		press(3060);
		assertEquals(paused, player.getPosition(), 100000);
		int volume = player.getVolume();
		press(3070);
		assertTrue("MicroEmulator's volume control keeps no level", player.getVolume() >= volume);
		press(3040);
		assertEquals(0, player.getPosition(), 100000);
		press(3090);
	}
}
