package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.Hashtable;

/**
 * Lets a worker thread request UI item changes and block for string responses keyed by property
 * id, until cancelled.
 */
public final class ResponseWaiter {
    private PropertyMap settings;
    private Hashtable responses;
    private boolean closed;
	
	
    public ResponseWaiter(PropertyMap settings) {
        // A null settings map acts as empty, so every lookup finds no resource.
        this.settings = settings != null ? settings : new PropertyMap();
    	responses = new Hashtable();
    }
    
    
    /** Wakes all waiters */
	public final synchronized void cancel() {
		closed = true;
		notifyAll();
	}

	/** Starts the process of adding */
	public final boolean showItem(short key) throws InterruptedException {
		Integer resource;
		// Returns false without posting when the key has no resource or after cancel.
		if ((resource = settings.getInteger(key)) != null && !closed) {
			ItemAddTask task;
			Nemo.taskRunner.postAction(task = new ItemAddTask(resource));
			return task.awaitDone();
		}
		
		return false;
	}
	
	public final void hideItem(short key) throws InterruptedException {
		Integer resource;
		if ((resource = settings.getInteger(key)) != null && !closed) {
			RemoveItemTask task;
			Nemo.taskRunner.postAction(task = new RemoveItemTask(resource));
			task.awaitDone();
		}
	}
	
	public final void sendProgress(short key, float value) {
		Integer resource;
		if ((resource = settings.getInteger(key)) != null && !closed) {
			// Only post the progress when its target node exists
			if (Nemo.pageCanvas.getComponent(resource) == null)
				return;
			
			Nemo.taskRunner.postEvent(new ProgressEvent(null, key, value));
		}
	}
	
	/**
	 * Waits up to the given timeout for a response with the specified key and
	 * removes it. Returns null on timeout or after cancel.
	 */
	public final synchronized String waitForString(short key, int timeout) throws InterruptedException {
		final Short k = new Short(key);
		// The loop rechecks after every wakeup, which covers responses for other keys. The wait is
		// the time left, so the deadline stays fixed. A timeout of 0 or less checks once and never
		// waits.
		String response;
		long current = System.currentTimeMillis(),
			 deadline = current + timeout;
		
		// Wait for a response
		while ((response = (String)responses.remove(k)) == null && (current = System.currentTimeMillis()) < deadline && !closed)
			wait(deadline - current);
		return response;
	}
	
	public final synchronized void putResponse(Short key, String value) {
		// A later response for the same key replaces one not yet taken.
		responses.put(key, value);
		notifyAll();
	}
}
