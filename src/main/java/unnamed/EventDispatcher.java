/*
 * Runs one high-priority worker thread that drains a shared queue of timed actions and events. An
 * action runs once its start time has passed, and an event goes to its target or, if it has none,
 * to every registered listener. postEvent, postAction and stop lock the dispatcher and notify it,
 * which wakes the thread from its wait. A pass that ran an action or saw an event consumed
 * repaints and services the page canvas. Nothing is processed until start has been called.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.Enumeration;
import java.util.Vector;

public final class EventDispatcher implements Runnable {

	public Vector pending = new Vector();
	public Vector listeners = new Vector();
	/**
	 * Cleared by stop; the loop checks it at the top of each pass and again before waiting, so a
	 * stop arriving mid-pass ends the thread without another wait.
	 */
	private volatile boolean running;
	public volatile Thread thread;

	public final synchronized void start() {
		this.running = true;
		this.thread = new Thread(this);
		this.thread.setPriority(Thread.MAX_PRIORITY);
		this.thread.start();
	}

	public final synchronized void stop() {
		this.running = false;
		this.notify();
	}

	public final void addListener(ResultListener listener) {
		this.listeners.addElement(listener);
	}

	public final void removeListener(ResultListener listener) {
		this.listeners.removeElement(listener);
	}

	public final synchronized void postEvent(Event event) {
		this.pending.addElement(event);
		this.notify();
	}

	public final synchronized void postAction(Action action) {
		// Resetting here gives the action its start time and active flag for this posting, before
		// the worker can see it.
		action.reset();
		this.pending.addElement(action);
		this.notify();
	}

	public final void run() {
		try {
			while (this.running) {
				boolean changed = false;
				// Milliseconds until the earliest action is due; it stays at this bound when no
				// action is queued and goes negative when one is overdue.
				long timeToNextAction = Integer.MAX_VALUE;
				int pendingSize = 0;
				for (int i = 0; i < this.pending.size(); i++) {
					Object entry = this.pending.elementAt(i);
					if (entry instanceof Action) {
						Action action = (Action)entry;
						// an action posted before an event that this pass handles is due before it
						long time = System.currentTimeMillis();
						timeToNextAction = Math.min(timeToNextAction, action.startTime - time);
						if (action.startTime <= time) {
							try {
								action.execute();
							} catch (Exception e0) {
								e0.printStackTrace();
								Nemo.logger.log("ACTION: " + action.getClass() + " " + e0, 40000);
							}
							changed = true;
							// An action still active after running stays queued and runs again on
							// a later pass; i-- keeps the index on the entry that slid into this
							// slot.
							if (!action.active) {
								this.pending.removeElementAt(i--);
							}
						}
					}
					if (entry instanceof Event) {
						Event event = (Event)entry;
						try {
							if (event.target != null)
								event.target.onResult(event);
							else for (Enumeration e = this.listeners.elements(); e.hasMoreElements();)
								((ResultListener)e.nextElement()).onResult(event);
						} catch (Exception e0) {
							e0.printStackTrace();
							Nemo.logger.log("EVENT: " + event.type + " " + e0, 40000);
						}
						if (event.consumed) changed = true;
						// Every event is removed after one delivery, whether or not a handler
						// consumed it.
						this.pending.removeElementAt(i--);
					}
					// Queue size after the last entry handled, compared below so that an entry
					// added after this pass forces another pass instead of a wait.
					pendingSize = this.pending.size();
				}

				if (changed) {
					Nemo.pageCanvas.repaint();
					Nemo.pageCanvas.serviceRepaints();
				}

				synchronized (this) {
					if (this.running) {
						// Timed wait example: an action due in 250 ms sleeps the thread 250 ms
						// unless a post or stop notifies it sooner. An overdue action
						// (timeToNextAction <= 0) or a changed queue size loops again at once.
						if (this.pending.size() == 0)
							wait();
						else if (timeToNextAction > 0
								&& this.pending.size() == pendingSize)
							wait(timeToNextAction);
					}
				}
			}
		} catch (Exception e) {
			// Any exception escaping the loop, such as an InterruptedException from wait, ends the
			// thread for good.
			e.printStackTrace();
		}
	}
}
