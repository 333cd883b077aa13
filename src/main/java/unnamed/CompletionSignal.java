package unnamed;

/**
 * An action that lets another thread wait until the dispatcher ran it.
 */
public class CompletionSignal extends Action {

	private boolean finished;

	/** What the action found, for the subclasses' callers. */
	protected boolean result;

	public void execute() {
		finish(true);
	}

	protected final synchronized void finish(boolean result) {
		this.result = result;
		this.finished = true;
		notifyAll();
	}

	public final synchronized boolean awaitFinished() throws InterruptedException {
		while (!finished) {
			wait();
		}
		return result;
	}
}
