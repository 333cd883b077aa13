/*
 * One step of an endless progress bar's animation: it moves the block 3 pixels and asks the bar to
 * post the next step.
 */
package unnamed;

final class ProgressAnimation extends Action {

	private final ProgressBar progressBar;

	ProgressAnimation(ProgressBar progressBar)  {
		this.progressBar = progressBar;
	}

	public final void reset() {
		// Each step runs once, 250 ms after posting, and is then dropped; that gives about 12
		// pixels of movement per second.
		this.active = false;
		this.startTime = System.currentTimeMillis() + 250;
	}
	
	public final void execute() {
		this.progressBar.animOffset += 3;
		this.progressBar.startAnimation();
	}
}
