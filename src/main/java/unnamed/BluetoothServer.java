package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Serves the log over Bluetooth: a client that connects to the serial
 * port service receives every entry logged after it connected.
 */
public final class BluetoothServer implements Runnable {

	/** The serial port service's URL. */
	static final String URL = "btspp://localhost:4e656d6f4c6f67000000000000000001;name=NemoLog";

	public volatile boolean stopped;

	public StreamConnectionNotifier notifier;

	public Thread thread;

	public LogSender sender;

	private final Logger logger;

	public BluetoothServer(Logger logger) {
		this.logger = logger;
		this.thread = new Thread(this);
		this.thread.start();
	}

	public final void run() {
		try {
			notifier = (StreamConnectionNotifier) Connector.open(URL);
			while (!stopped) {
				StreamConnection connection = notifier.acceptAndOpen();
				if (sender != null) {
					sender.shutdown();
				}
				sender = new LogSender(connection);
				logger.info("Bluetooth log client connected");
			}
		} catch (IOException e) {
			if (!stopped) {
				logger.warn("Bluetooth logging stopped: " + e);
			}
		}
	}
}
