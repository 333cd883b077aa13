/*
 * Removes a node from its parent by building the parent's child record ids without that node and
 * applying them as property -10.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class RemoveNodeAction extends Action {

	public void execute() {
		SceneNode node = Nemo.pageCanvas
				.getComponent(settings.getInteger((short) 1));
		if (node == null) {
			return;
		}
		SceneNode parent = node.parent;
		SceneNode[] siblings = node.parent.children;
		Integer[] sourceValues = new Integer[siblings.length - 1];
		int position = parent.indexOfChild(node);
		// For siblings A, B, C with the node at index 1, the result holds A's and then C's record
		// id.
		for (int i = 0; i < sourceValues.length; i++) {
			if (i < position) {
				sourceValues[i] = siblings[i].recordId;
			} else {
				sourceValues[i] = siblings[i + 1].recordId;
			}
		}
		parent.applyProperty((short) -10, sourceValues);
	}
}
