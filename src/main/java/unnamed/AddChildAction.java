/*
 * Looks up a node by the id in setting 1, applies the configured type and setting 3 value to it,
 * then posts event 202 for each of its ancestors.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class AddChildAction extends Action {

	public void execute() {
		SceneNode node = Nemo.pageCanvas.getComponent(settings
				.getInteger((short) 1));
		if (node == null) {
			return;
		}
		node.applyProperty(settings.getType(), settings.getValue((short) 3));
		// notify every ancestor of the change
		while ((node = node.parent) != null) {
			Nemo.taskRunner.postEvent(new Event(202, node));
		}
	}
}
