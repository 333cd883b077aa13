/*
 * Runs real updates started from the page against a local content server and a few failing setups,
 * then checks the stored records, page nodes, preferences and log. Before each test the network ID
 * property and the log are cleared and the result nodes 7070, 7080 and 7130 are removed, so each
 * wait sees only the current update. The server starts once for the class and stops after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.NemoTest.logged;
import static unnamed.NemoTest.node;
import static unnamed.NemoTest.settle;
import static unnamed.NemoTest.waitFor;
import static unnamed.PageTest.press;

import com.zensavia.nemo.Nemo;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The update: the real SyncTask against the content server stand-in. */
public class SyncTest {

	static ContentServer server;

	@BeforeClass
	public static void start() throws Exception {
		NemoTest.start();
		server = new ContentServer(0, new File("stubs/content"));
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Before
	public void clean() throws Exception {
		System.clearProperty("com.nokia.mid.networkID");
		Nemo.logger.logForm.deleteAll();
		for (int item : new int[] { 7070, 7080, 7130 }) {
			if (node(item) != null) {
				RemoveItemTask remove = new RemoveItemTask(new Integer(item));
				Nemo.taskRunner.postAction(remove);
				// Waits for each removal so a stale node can't satisfy a later wait.
				remove.awaitDone();
			}
		}
	}

	/** Points the settings at a server and starts an update from the page. */
	static void update(String url) throws Exception {
		PropertyMap settings = Nemo.resources.load(ObjectStore.SETTINGS_ID);
		// The settings are saved before the press, so the update it starts sees the new URL.
		settings.setValue((short) 7, url);
		Nemo.resources.save(ObjectStore.SETTINGS_ID, settings);
		press(1360);
	}

	static String local() {
		return "http://localhost:" + server.getPort();
	}

	@Test(timeout = 30000)
	public void updateBringsNewRecordsMergesAndDrops() throws Exception {
		Nemo.preferences.put("kept", "yes");
		update(local());
		waitFor(() -> logged("Finished Update Successfully"));
		waitFor(() -> node(7080) != null);
		settle(); // the event thread still runs what is posted
		assertEquals("Nemo, updated", Nemo.resources.load(new Integer(1001)).getString((short) 1));
		assertNotNull("a new record", Nemo.resources.load(new Integer(1390)));
		// The update both adds record 1390 and drops 1270, and the page follows both.
		assertNull("a dropped record", Nemo.resources.load(new Integer(1270)));
		assertNotNull("data kept in a merged record", Nemo.resources.load(new Integer(8000)).getData());
		assertNotNull(node(1390));
		assertNull(node(1270));
		assertEquals("yes", Nemo.preferences.get("kept"));
		// A successful update sets the retry count back to 0.
		assertEquals("0", Nemo.preferences.get("system-update-retries"));
	}

	@Test
	public void failureShowsItemSevenAndSchedulesTheRetry() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		// The port was just bound and released, so the request is expected to find nothing
		// listening.
		int port = closed.getLocalPort();
		closed.close();
		// Null before any failure, counted as 0.
		String retries = Nemo.preferences.get("system-update-retries");
		update("http://localhost:" + port);
		waitFor(() -> node(7070) != null);
		assertEquals(Long.parseLong(retries == null ? "0" : retries) + 1,
				Long.parseLong(Nemo.preferences.get("system-update-retries")));
		// pendingUpdate is private, so it is read by reflection.
		Field pending = SmsUpdateScheduler.class.getDeclaredField("pendingUpdate");
		pending.setAccessible(true);
		SyncTask retry = (SyncTask) pending.get(Nemo.smsUpdateScheduler);
		// The stored time is in seconds: 1000 becomes 1,000,000 ms, and the retry is due at
		// 1,060,000.
		long last = Long.parseLong(Nemo.preferences.get("system-last-update")) * 1000;
		assertEquals("the retry delay of the settings", last + 60000, retry.timestamp.getTime());
	}

	@Test
	public void brokenDownloadKeepsThePreferences() throws Exception {
		// the answer keeps no records, the preferences neither, and breaks off in its one record
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		broken.createContext("/", exchange -> {
			// The request body is read in full before the answer is sent.
			exchange.getRequestBody().readAllBytes();
			byte[] answer = { 0, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 9, 0, 0, 0, 50, 1, 2 };
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		broken.start();
		try {
			Nemo.preferences.put("kept", "yes");
			update("http://localhost:" + broken.getAddress().getPort());
			waitFor(() -> node(7070) != null);
			// The broken download must leave the preferences as they were.
			assertEquals("yes", Nemo.preferences.get("kept"));
		} finally {
			broken.stop(0);
		}
	}

	@Test
	public void blacklistedNetworkDoesNotConnect() throws Exception {
		// With network ID 31000 the update ends at node 7130 without making a request or showing
		// node 7070.
		System.setProperty("com.nokia.mid.networkID", "31000");
		update("http://localhost:1");
		waitFor(() -> node(7130) != null);
		settle();
		assertNull(node(7070));
		assertFalse(logged("Making request"));
	}

	@Test
	public void roamingQuestionWaitsForTheAnswer() throws Exception {
		System.setProperty("com.nokia.mid.networkID", "99999");
		update("http://localhost:1");
		waitFor(() -> node(7120) != null);
		assertFalse(logged("Making request"));
		// The answer given by this press is logged as false, and still no request follows.
		press(7125);
		waitFor(() -> logged("User response was \"false\""));
		waitFor(() -> node(7120) == null);
		assertFalse(logged("Making request"));
	}

	@Test
	public void cancelKeepsTheStore() throws Exception {
		ObjectStore before = Nemo.resources;
		ResponseAction cancel = new ResponseAction();
		cancel.settings = ContentWriter.map(223, 1, new Short((short) 6), 2, "cancel");
		// The cancel response is posted and run before the update starts.
		Nemo.taskRunner.postAction(cancel);
		settle();
		update(local());
		waitFor(() -> logged("Cancelled Update"));
		// The same ObjectStore stays in place and no success node appears.
		assertSame(before, Nemo.resources);
		assertNull(node(7080));
	}
}
