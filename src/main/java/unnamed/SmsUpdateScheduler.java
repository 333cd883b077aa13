package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.Date;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

// Listens for incoming SMS messages on the push-registered connections and runs
// the resulting tasks and the scheduled updates on a timer.
public final class SmsUpdateScheduler implements MessageListener {
	/**
	 * Set by stop; afterwards no further task is scheduled.
	 */
	private boolean closed = false;
	/**
	 * All SMS tasks and updates run one at a time on this timer's thread.
	 */
	private Timer timer = new Timer();
	private MessageConnection[] connections = new MessageConnection[0];
	
	// This keeps track of whether we are in an update or not
	private volatile boolean updating;
	
	//  The update task that is currently scheduled, if any. There is never more than
	// one; scheduling a new update cancels the previous one.
	private volatile SyncTask pendingUpdate;
	
	public final void configure(PropertyMap config) {
		if (config == null)
			return;
	    
		try {
			//  Check registered message connections. If none are defined, register the
			// configured message port with the push registry.
			String[] connections;
			// With false, every registered connection is listed, not only those with pending
			// input.
			if ((connections = PushRegistry.listConnections(false)) == null || connections.length == 0) {
				if (config.getValue((short)4) != null) {
					connections = new String[] { "sms://:" + config.getInt((short)4) };
					// Push activation targets the Nemo class; the "*" filter accepts any sender.
					PushRegistry.registerConnection(connections[0], Nemo.class.getName(), "*");
				} else
					connections = new String[0];
			}
			
			// Slots for non-sms entries stay null, and stop skips them.
			this.connections = new MessageConnection[connections.length];
			for (int i = 0; i < connections.length; i ++)
				if (connections[i].startsWith("sms://:")) {
					this.connections[i] = (MessageConnection)Connector.open(connections[i]);
					this.connections[i].setMessageListener(this);
				}
		} catch (Throwable t) {
			// Checked exceptions pass on unchecked, so configure needs no throws clause.
			throw rethrow(t);
		}
	}
	
	public final void notifyIncomingMessage(MessageConnection c) {
		// The message is read on the timer thread, not on the caller's thread.
		scheduleTask(new SmsReceiveTask(c));
	}
	
	/**
	 * Blocks until any running update ends. An update still due in the future gets a push alarm so
	 * the MIDlet can be started for it later.
	 */
	public final synchronized void stop() {
		try {
			// Set the state to closed to prevent scheduling any more tasks
			closed = true;
			
			// Cancel the timer
			timer.cancel();
			
			// Close registered push connections
			for (int i = 0; i < connections.length; i ++)
				if (connections[i] != null)
					connections[i].close();
				
			// If there is a pending task, interrupt it
			if (pendingUpdate != null) {
				// Closing the stream and connection ends the task's pending I/O. The wait below
				// releases the lock so finishUpdate or retryUpdate can clear updating.
				final SyncTask task = pendingUpdate;
				
				// Close its input stream and its connection
				if (task.inputStream != null)
					task.inputStream.close();
				if (task.connection != null)
					task.connection.close();
				
				// Wait the task to exit cleanly (or not) before continuing
				while (updating)
					wait();
			}
				
			// Schedule a wakeup alarm if this update has not occurred yet.
			if (pendingUpdate != null && pendingUpdate.timestamp.getTime() > System.currentTimeMillis())
				PushRegistry.registerAlarm(Nemo.class.getName(), pendingUpdate.timestamp.getTime());
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	/**
	 * A delay of 0 runs the task as soon as the timer thread is free. A cancelled Timer throws on
	 * schedule, hence the closed check.
	 */
	public final synchronized void scheduleTask(SafeTimerTask task) {
		// Don't allow tasks to be run after we called stop
		if (!closed)
			timer.schedule(task, 0);
	}
	
	public final synchronized void scheduleUpdate(Date date, int branch) {
		// While an update runs, new schedules are dropped; the finishing update schedules the next
		// one itself.
		if (!updating) {
			if (pendingUpdate != null)
				pendingUpdate.cancel();
			pendingUpdate = new SyncTask(this, date, branch);
			
			// Only schedule the update while we are not closed
			if (!closed)
				timer.schedule(pendingUpdate, date);
		} else {
			Nemo.logger.debug("Update already in progress");
		}
	}
	
	public final synchronized void beginUpdate() {
		updating = true;
	}
	
	public final synchronized void finishUpdate() {
		updating = false;
		// Wakes stop if it is waiting for this update to end.
		notify();
		
		// Stored in seconds; scheduleNextUpdate converts back to milliseconds.
		Nemo.preferences.put("system-last-update", Long.toString(System.currentTimeMillis() / 1000));
		Nemo.preferences.put("system-update-retries", "0");
		scheduleNextUpdate(Nemo.resources.getEntry(ObjectStore.SETTINGS_ID));
	}
	
	public final synchronized void retryUpdate() {
		updating = false;
		notify();
		
		// Record the attempt and count it as a retry
		Nemo.preferences.put("system-last-update", Long.toString(System.currentTimeMillis() / 1000));
		// A missing or unreadable count starts from 0, so the first retry records 1.
		Nemo.preferences.put("system-update-retries", Long.toString(toLong(Nemo.preferences.get("system-update-retries")) + 1));
		scheduleNextUpdate(Nemo.resources.getEntry(ObjectStore.SETTINGS_ID));
	}
	
	/**
	 * Does nothing without a profile. The next time is counted from the last recorded attempt, not
	 * from now.
	 */
	public final synchronized void scheduleNextUpdate(PropertyMap profile) {
		if (profile == null)
			return;
		
		// Delays are configured in seconds
		final long normal_delay = toLong(profile.getValue((short)10)) * 1000,
		           retry_delay = toLong(profile.getValue((short)12)) * 1000,
		           retry_limit = toLong(profile.getValue((short)11)) + 1;
		
		// Without a recorded last update, count from the current time
		long last_update = toLong(Nemo.preferences.get("system-last-update")) * 1000;
		if (last_update == 0) {
			last_update = System.currentTimeMillis();
			Nemo.preferences.put("system-last-update", Long.toString(last_update / 1000));
		}
		
		// Example: with 2 configured retries, retry_limit is 3. Counts 0, 3, 6 use the normal
		// delay, and 1, 2, 4, 5 use the retry delay.
		if ((toLong(Nemo.preferences.get("system-update-retries")) % retry_limit) == 0) {
			//  Schedule a regular update. If the normal delay is not positive, the user
			// must manually start an update.
			if (normal_delay <= 0)
				return;
			
			scheduleUpdate(new Date(last_update + normal_delay), 3);
		} else {
			// Schedule a retry after the retry delay.
			scheduleUpdate(new Date(last_update + retry_delay), 3);
		}
	}
	
	/**
	 * Null or non-numeric values read as 0.
	 */
	private static long toLong(Object value) {
		try {
			return Long.parseLong(value.toString());
		} catch (NullPointerException e) {
			// Ignore
		} catch (NumberFormatException e) {
			// Ignore
		}
		
		return 0;
	}
	
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
