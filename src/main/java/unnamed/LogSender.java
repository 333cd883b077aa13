package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

/**
 * Writes the queued log entries to a connected Bluetooth client, one line
 * each: time, level and text.
 */
public final class LogSender implements Runnable {

	/** The entries to send, as TimedMessages; the sender waits on itself for more. */
	Vector queue = new Vector();

	private final StreamConnection connection;

	private boolean closed;

	LogSender(StreamConnection connection) {
		this.connection = connection;
		// The thread starts in the constructor; entries queued before it opens the stream wait in
		// the queue.
		new Thread(this).start();
	}

	public final void run() {
		DataOutputStream out = null;
		try {
			out = connection.openDataOutputStream();
			while (true) {
				TimedMessage entry;
				synchronized (this) {
					// Whoever adds to the queue must call notify on this object while holding its
					// lock. After shutdown, entries still queued are never sent.
					while (queue.isEmpty() && !closed) {
						wait();
					}
					if (closed) {
						break;
					}
					entry = (TimedMessage) queue.elementAt(0);
					queue.removeElementAt(0);
				}
				// Written outside the lock, so a slow client does not block those adding to the
				// queue.
				out.write((entry.time + " " + entry.type + " " + entry.payload + "\n").getBytes("UTF-8"));
				out.flush();
			}
			out.close();
		} catch (Exception e) {
			// the client went away
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException closing) {
			}
		}
		try {
			connection.close();
		} catch (IOException e) {
		}
	}

	public final synchronized void shutdown() {
		closed = true;
		notify();
	}
}
