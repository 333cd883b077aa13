package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * Shows an item as the last child of the canvas root and selects it.
 */
final class ItemAddTask extends CompletionSignal {

	private final Integer id;

	ItemAddTask(Integer id) {
		this.id = id;
	}

	public final void execute() {
		try {
			InsertItemAction insert = new InsertItemAction();
			insert.settings = new PropertyMap();
			insert.insertItem(id);
			ReorderAction.select(id);
		} finally {
			// Runs even when inserting or selecting throws, so a waiter is always released; the
			// result is whether the canvas now finds a component for the id.
			finish(Nemo.pageCanvas.getComponent(id) != null);
		}
	}

	/** Waits until the item was added; whether it stands shown. */
	public final boolean awaitDone() throws InterruptedException {
		return awaitFinished();
	}
}
