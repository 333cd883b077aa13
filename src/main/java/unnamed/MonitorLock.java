package unnamed;

/**
 * A lock that the owning thread may take again; it is free once every
 * lock is matched by an unlock or a release.
 */
final class MonitorLock {

	private Thread owner;

	private int count;

	public final synchronized void lock() {
		Thread current = Thread.currentThread();
		while (owner != null && owner != current) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		owner = current;
		count++;
	}

	/** Gives up one lock of the owning thread. */
	public final synchronized void unlock() {
		if (owner == Thread.currentThread()) {
			release();
		}
	}

	/** Gives up one lock, from whichever thread closes the stream that held it. */
	public final synchronized void release() {
		if (count > 0 && --count == 0) {
			owner = null;
			notifyAll();
		}
	}
}
