/*
 * Checks what Nemo hands to the phone and the host: SMS to and from its port, dial and browser
 * URLs, launching another application by class, content handler or URL, and an HTTP request's
 * answer code. Requests to the host are caught by a MicroEmulator message listener registered once
 * for the class and collected in requests, which tests clear before acting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.NemoTest.logged;
import static unnamed.NemoTest.node;
import static unnamed.NemoTest.settle;
import static unnamed.NemoTest.waitFor;
import static unnamed.PageTest.press;

import com.zensavia.nemo.Nemo;

import contentserver.ContentServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.content.Registry;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** SMS, dial, browser, application launching and HEAD, from the running Nemo. */
public class PhoneTest {

	/** The URLs that Nemo handed to the host. */
	static final Vector requests = new Vector();

	@BeforeClass
	public static void start() throws Exception {
		NemoTest.start();
		Message.addListener((level, title, text, thrown) -> requests.addElement(text));
	}

	/**
	 * Waits up to 30 s for any request, then returns the newest.
	 */
	static String lastRequest() throws Exception {
		waitFor(() -> !requests.isEmpty());
		return (String) requests.lastElement();
	}

	@Test
	public void messageToTheAppsPortArrives() throws Exception {
		// Sent to port 5000, the message must reach the app's preference and bring up node 7140.
		MessageConnection connection = (MessageConnection) Connector.open("sms://5550199:5000");
		TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
		message.setPayloadText("Hello Nemo");
		connection.send(message);
		connection.close();
		waitFor(() -> "Hello Nemo".equals(Nemo.preferences.get("system-sms-notification")));
		waitFor(() -> node(7140) != null);
	}

	@Test
	public void sendSmsSendsOnePreferenceToAnother() throws Exception {
		// The number carries port 5000, so the message sent from the page comes back to the app.
		Nemo.preferences.put("phone", "5550100:5000");
		Nemo.preferences.put("message", "Sent from the page");
		press(1340);
		waitFor(() -> "Sent from the page".equals(Nemo.preferences.get("system-sms-notification")));
	}

	@Test
	public void dialAndBrowserHandTheirUrlToTheHost() throws Exception {
		Nemo.preferences.put("phone", "555 0100");
		requests.removeAllElements();
		press(1330);
		// The space in the number is sent percent-encoded.
		assertTrue(lastRequest(), lastRequest().endsWith("tel:555%200100"));
		requests.removeAllElements();
		press(1310);
		assertTrue(lastRequest(), lastRequest().endsWith("http://localhost:8765/index.html"));
		// Nemo keeps running after handing the URLs over.
		assertTrue(Nemo.instance != null);
	}

	/** Runs a launch action; returns what was printed meanwhile. */
	static String launch(String application) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output printed while the action runs is caught; the finally block puts System.out back.
		System.setOut(new PrintStream(printed, true));
		try {
			LaunchAppAction launch = new LaunchAppAction();
			launch.settings = ContentWriter.map(213, 8, application + ",Viewer,Example", 3, "nemo.viewer", 4, "http://localhost/app");
			Nemo.taskRunner.postAction(launch);
			settle();
			// Gives output that follows the dispatched work time to be printed.
			Thread.sleep(200);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void launchTriesEachWayInTurn() throws Exception {
		requests.removeAllElements();
		// This test class exists, so it starts directly and the registry is never tried.
		String printed = launch(PhoneTest.class.getName());
		assertTrue(printed, printed.contains("ApplicationManager: Viewer of Example started"));
		assertFalse(printed.contains("Registry"));

		Registry registry = Registry.getRegistry(Nemo.class.getName());
		// With a handler registered under nemo.viewer, a missing class falls back to invoking it.
		registry.register("Viewer", new String[] { "text/plain" }, null, null, null, "nemo.viewer", null);
		try {
			printed = launch("com.example.Missing");
			assertTrue(printed, printed.contains("application launching"));
			assertTrue(printed, printed.contains("Registry: handler nemo.viewer invoked"));
		} finally {
			registry.unregister("Viewer");
		}
		// Neither way sent a request to the host.
		assertTrue(requests.isEmpty());

		launch("com.example.Missing");
		// With no class and no handler the URL goes to the host.
		assertTrue(lastRequest(), lastRequest().endsWith("http://localhost/app"));
	}

	@Test
	public void headAnswerCodeIsLogged() throws Exception {
		ContentServer server = new ContentServer(0, new File("stubs/content"));
		try {
			OpenPageAction open = new OpenPageAction();
			open.settings = ContentWriter.map(210, 1, "http://localhost:${port}/");
			// Set before posting, so ${port} is filled in when the action runs.
			Nemo.preferences.put("port", Integer.toString(server.getPort()));
			Nemo.taskRunner.postAction(open);
			waitFor(() -> logged("Server returned: 200"));
		} finally {
			server.stop();
		}
	}
}
