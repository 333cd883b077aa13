package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * Hides an item that an ItemAddTask showed.
 */
final class RemoveItemTask extends CompletionSignal {

	private final Integer id;

	RemoveItemTask(Integer id) {
		this.id = id;
	}

	public final void execute() {
		boolean found = Nemo.pageCanvas.getComponent(id) != null;
		try {
			RemoveNodeAction remove = new RemoveNodeAction();
			remove.settings = new PropertyMap();
			remove.settings.setValue((short) 1, id);
			remove.execute();
		} finally {
			finish(found);
		}
	}

	/** Waits until the item was removed; whether it was there. */
	public final boolean awaitDone() throws InterruptedException {
		return awaitFinished();
	}
}
